/*
 * Converts a border description held in a React Native ReadableMap into a CellBorders model. Each
 * of the four side arrays becomes an array of BorderSpec, and the optional borderRadius map
 * becomes a CornerStyle. A side or radius missing from the map is left unset on the model. Widths
 * and the radius are converted from dp to pixels and truncated to int, and colour strings go
 * through ColorParser.
 */
package com.torverex.report.module.utils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.util.ColorParser;
import com.torverex.base.util.ReadableMapUtilsKt;
import com.torverex.report.border.model.BorderSpec;
import com.torverex.report.border.model.CellBorders;
import com.torverex.report.border.model.CornerStyle;

public class BorderStyleParser {

    /**
     * Builds one BorderSpec per array element, in array order, so one side can carry several
     * specs, each with its own span. An empty array yields an empty spec array.
     */
    private static BorderSpec[] parseBorderSides(ReadableArray sides) {
        int length = sides.size();
        BorderSpec[] specs = new BorderSpec[length];
        for (int i = 0; i < length; i++) {
            BorderSpec border = new BorderSpec();
            specs[i] = border;
            ReadableMap side = sides.getMap(i);
            // The pixel value is truncated by the cast. For example, 1 dp at density 2.75 gives
            // 2.75 and is stored as 2.
            border.setWidth((int) PixelUtil.toPixelFromDIP(ReadableMapUtilsKt.getInt(side, "width")));
            border.setColor(ColorParser.parse(ReadableMapUtilsKt.getString(side, "color")));
            border.setType(ReadableMapUtilsKt.getString(side, "type"));
            border.setSpan(ReadableMapUtilsKt.getInt(side, "span"));
        }
        return specs;
    }

    /**
     * The four corner flags choose which corners take the single shared radius.
     */
    private static CornerStyle parseBorderRadius(ReadableMap cornerStyle) {
        CornerStyle cs = new CornerStyle();
        cs.setTopLeft(ReadableMapUtilsKt.getBoolean(cornerStyle, "topLeft"));
        cs.setTopRight(ReadableMapUtilsKt.getBoolean(cornerStyle, "topRight"));
        cs.setBottomLeft(ReadableMapUtilsKt.getBoolean(cornerStyle, "bottomLeft"));
        cs.setBottomRight(ReadableMapUtilsKt.getBoolean(cornerStyle, "bottomRight"));
        // The result of PixelUtil.toPixelFromDIP is cast to int, so any fraction is dropped.
        cs.setRadius((int) PixelUtil.toPixelFromDIP(ReadableMapUtilsKt.getInt(cornerStyle, "radius")));
        cs.setOuterBackground(ColorParser.parse(ReadableMapUtilsKt.getString(cornerStyle, "outerBackground")));
        return cs;
    }

    /**
     * A null map returns an empty CellBorders rather than null, so callers get an object in every
     * case.
     */
    public static CellBorders parseBorders(ReadableMap b) {
        CellBorders spec = new CellBorders();
        if (b == null) {
            return spec;
        }
        ReadableArray left = ReadableMapUtilsKt.getArray(b, "left");
        if (left != null) {
            spec.setLeft(parseBorderSides(left));
        }

        ReadableArray top = ReadableMapUtilsKt.getArray(b, "top");
        if (top != null) {
            spec.setTop(parseBorderSides(top));
        }

        ReadableArray right = ReadableMapUtilsKt.getArray(b, "right");
        if (right != null) {
            spec.setRight(parseBorderSides(right));
        }

        ReadableArray bottom = ReadableMapUtilsKt.getArray(b, "bottom");
        if (bottom != null) {
            spec.setBottom(parseBorderSides(bottom));
        }

        // The corner settings are read only when borderRadius is present. Otherwise the model
        // keeps whatever default CellBorders holds.
        ReadableMap borderRadius = ReadableMapUtilsKt.getMap(b, "borderRadius");
        if (borderRadius != null) {
            spec.setBorderRadius(parseBorderRadius(borderRadius));
        }
        return spec;
    }
}
