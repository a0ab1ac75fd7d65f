/*
 * Exposes the blur view to React Native. The manager creates one view per instance and forwards
 * the overlayColor and radius props from JS to it as they arrive. getName gives the component name
 * that JS uses to render it.
 */
package com.torverex.blurview;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.PixelUtil;

public class FCTBlurViewManager extends ViewGroupManager<FCTBlurView> {

    @ReactProp(name = "overlayColor")
    public void setOverlayColor(FCTBlurView blurView, int color) {
        // The color int from the bridge is passed on unchanged.
        blurView.setOverlayColor(color);
    }

    @ReactProp(name = "radius")
    public void setRadius(FCTBlurView blurView, float radius) {
        // The float from JS goes through PixelUtil.toPixelFromDIP before it reaches the blur view.
        blurView.setBlurRadius(PixelUtil.toPixelFromDIP(radius));
    }

    @Override
    protected FCTBlurView createViewInstance(ThemedReactContext reactContext) {
        return new FCTBlurView(reactContext);
    }

    @Override
    public String getName() {
        return "FCTBlurView";
    }

}
