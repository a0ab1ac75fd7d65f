/*
 * Builds a TextStyle from a cell's font description, given either as a fastjson JSONObject or as a
 * React Native ReadableMap. Both paths read the same keys: color, size, extraTextStyle and five
 * flags (italic, bold, underLine, shadow, strikethrough). Each keeps the raw color string next to
 * its parsed value, falling back to black, and converts the size from DIP to pixels. A null input
 * returns a default TextStyle.
 */
package com.torverex.report.module.utils;

import android.graphics.Color;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.util.ColorParser;
import com.torverex.base.util.ReadableMapUtilsKt;
import com.torverex.report.border.model.TextStyle;

import com.alibaba.fastjson.JSONObject;

public class TextStyleFactory {
    /**
     * 将解析得到的json转换成TextStyle
     *
     * @param parser 输入参数
     * @return 输出单元格初始化的字体格式
     */
    public static TextStyle fromParser(JSONObject parser) {
        TextStyle textStyle = new TextStyle();
        if (parser == null)
            return textStyle;

        String color = parser.getString("color");
        // The raw string is kept even when parsing fails and the color falls back to black.
        int parsedColor = ColorParser.parseOrDefault(color, Color.BLACK);
        // getIntValue gives 0 for a missing key, so missing and zero sizes both become 11 below.
        int textSize = parser.getIntValue("size");
        int extraTextStyle = parser.getIntValue("extraTextStyle");
        if (textSize == 0) {
            textSize = 11;
        }
        boolean isItalic = parser.getBooleanValue("italic");
        boolean isBold = parser.getBooleanValue("bold");
        boolean isUnderLine = parser.getBooleanValue("underLine");
        boolean isShadow = parser.getBooleanValue("shadow");
        boolean isStrikeThrough = parser.getBooleanValue("strikethrough");
        textStyle.setColorValue(color);
        textStyle.setColor(parsedColor);
        // The size is given in DIP and stored in pixels; for example 11 at a density of 2 becomes
        // 22.
        textStyle.setTextSize(PixelUtil.toPixelFromDIP(textSize));
        textStyle.setExtraTextStyle(extraTextStyle);
        textStyle.setItalic(isItalic);
        textStyle.setBold(isBold);
        textStyle.setUnderLine(isUnderLine);
        textStyle.setShadow(isShadow);
        textStyle.setStrikeThrough(isStrikeThrough);
        return textStyle;
    }

    public static TextStyle fromReadableMap(ReadableMap parser) {
        TextStyle textStyle = new TextStyle();
        if (parser == null)
            return textStyle;

        String color = ReadableMapUtilsKt.getString(parser, "color");
        int parsedColor = ColorParser.parseOrDefault(color, Color.BLACK);
        // Here the fallback of 11 comes from getIntOrDefault instead of an explicit check for
        // zero.
        int textSize = ReadableMapUtilsKt.getIntOrDefault(parser, "size", 11);
        int extraTextStyle = ReadableMapUtilsKt.getIntOrDefault(parser, "extraTextStyle", 0);

        boolean isItalic = ReadableMapUtilsKt.getBoolean(parser, "italic");
        boolean isBold = ReadableMapUtilsKt.getBoolean(parser, "bold");
        boolean isUnderLine = ReadableMapUtilsKt.getBoolean(parser, "underLine");
        boolean isShadow = ReadableMapUtilsKt.getBoolean(parser, "shadow");
        boolean isStrikeThrough = ReadableMapUtilsKt.getBoolean(parser, "strikethrough");

        textStyle.setColorValue(color);
        textStyle.setColor(parsedColor);
        textStyle.setTextSize(PixelUtil.toPixelFromDIP(textSize));
        textStyle.setExtraTextStyle(extraTextStyle);
        textStyle.setItalic(isItalic);
        textStyle.setBold(isBold);
        textStyle.setUnderLine(isUnderLine);
        textStyle.setShadow(isShadow);
        textStyle.setStrikeThrough(isStrikeThrough);
        return textStyle;
    }
}
