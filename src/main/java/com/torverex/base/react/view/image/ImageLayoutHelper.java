package com.torverex.base.react.view.image;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Scale types for the report's image layouts: "stretch" fills, "adapt" fits keeping the aspect
 * ratio, "center", "default" and "repeat" keep the image's size (the tiled cases paint their own
 * background). Any other layout, null included, is "adapt".
 */
public class ImageLayoutHelper {

    public static ScalingUtils.ScaleType toScaleType(String layout) {
        if ("stretch".equals(layout)) {
            return ScalingUtils.ScaleType.FIT_XY;
        }
        if ("center".equals(layout) || "default".equals(layout) || "repeat".equals(layout)) {
            return ScalingUtils.ScaleType.CENTER;
        }
        return ScalingUtils.ScaleType.FIT_CENTER;
    }
}
