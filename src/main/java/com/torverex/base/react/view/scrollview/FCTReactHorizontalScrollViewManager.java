package com.torverex.base.react.view.scrollview;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.views.scroll.ReactHorizontalScrollViewManager;

/**
 * Registered after the stock manager, so JS horizontal scroll views ("AndroidHorizontalScrollView")
 * get this one.
 */
@ReactModule(name = ReactHorizontalScrollViewManager.REACT_CLASS)
public class FCTReactHorizontalScrollViewManager extends ReactHorizontalScrollViewManager {
}
