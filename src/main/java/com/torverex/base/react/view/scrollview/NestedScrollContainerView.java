package com.torverex.base.react.view.scrollview;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.views.scroll.FpsListener;
import com.facebook.react.views.scroll.ReactScrollView;

/**
 * React Native's vertical scroll view, taking part in nested scrolling from the start (as the
 * scrollEnabled prop's default says): it passes its drags to a nested-scrolling parent and, as a
 * parent, scrolls by what its nested children leave over.
 */
public class NestedScrollContainerView extends ReactScrollView {

    public NestedScrollContainerView(ReactContext context, FpsListener fpsListener) {
        super(context, fpsListener);
        setNestedScrollingEnabled(true);
    }
}
