/*
 * Bridges the border image view to React Native. It creates the view and maps the JS props onto
 * it: original size, slice insets and an image source. Setting slice or source makes the view
 * reload its image and rebuild its background. The original size only feeds the scale computed
 * when a load finishes.
 */
package com.torverex.borderImage;

import android.graphics.Rect;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.torverex.base.util.ReadableMapUtilsKt;

public class FCTBorderImageManager extends SimpleViewManager<FCTBorderImageView> {


    @ReactProp(name = "originalHeight")
    public void setOriginalHeight(FCTBorderImageView borderImageView, int height) {
        borderImageView.setOriginalImageHeight(height);
    }

    @ReactProp(name = "originalWidth")
    public void setOriginalWidth(FCTBorderImageView borderImageView, int width) {
        borderImageView.setOriginImageWidth(width);
    }

    @ReactProp(name = "slice")
    public void setSlice(FCTBorderImageView borderImageView, ReadableMap map) {
        // Keys missing from the map fall back to 0, so a map of {top: 10} gives insets left 0, top
        // 10, right 0, bottom 0.
        final int top = ReadableMapUtilsKt.getIntOrDefault(map, "top", 0);
        final int left = ReadableMapUtilsKt.getIntOrDefault(map, "left", 0);
        final int right = ReadableMapUtilsKt.getIntOrDefault(map, "right", 0);
        final int bottom = ReadableMapUtilsKt.getIntOrDefault(map, "bottom", 0);
        // Rect's constructor takes left, top, right, bottom, so the values are reordered here.
        // Right and bottom hold inset widths, not coordinates.
        borderImageView.setSlice(new Rect(left, top, right, bottom));
    }

    @ReactProp(name = "source")
    public void setSource(FCTBorderImageView imageView, ReadableMap map) {
        // Only the uri entry of the source map is read.
        imageView.setSource(map.getString("uri"));
    }

    @Override
    protected FCTBorderImageView createViewInstance(ThemedReactContext reactContext) {
        return new FCTBorderImageView(reactContext);
    }

    @Override
    public String getName() {
        return "FCTBorderImage";
    }

}
