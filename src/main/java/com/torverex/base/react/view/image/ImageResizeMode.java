package com.torverex.base.react.view.image;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Scale type of a background image's layout type, as for the report's images (ImageLayoutHelper).
 */
public class ImageResizeMode {

    public static ScalingUtils.ScaleType toScaleType(String layoutType) {
        return ImageLayoutHelper.toScaleType(layoutType);
    }
}
