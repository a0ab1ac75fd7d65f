/*
 * Registers FCTNestedScrollViewManager under the RCTScrollView name, so the nested scroll view
 * manager serves wherever that standard name is used.
 */
package com.torverex.base.react.wrapper;

import com.facebook.react.module.annotations.ReactModule;
import com.torverex.base.react.view.scrollview.FCTNestedScrollViewManager;

/**
 * ReactScrollViewManager Wrapper
 */
@ReactModule(name = ReactScrollViewManagerWrapper.REACT_CLASS)
public class ReactScrollViewManagerWrapper extends FCTNestedScrollViewManager {

    protected static final String REACT_CLASS = "RCTScrollView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
