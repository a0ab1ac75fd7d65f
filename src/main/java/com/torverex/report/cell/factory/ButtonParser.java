/*
 * Fills a ButtonModel from a property map. After the common control fields it reads the label
 * text, a font size converted from DIP to pixels, three colors with fallbacks, and an optional
 * icon object.
 */
package com.torverex.report.cell.factory;

import android.graphics.Color;

import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.util.ColorParser;
import com.torverex.base.util.ReadableMapUtils;
import com.torverex.report.model.ButtonModel;

import com.alibaba.fastjson.JSONObject;

public class ButtonParser extends BaseControlParser<ButtonModel> {
    /**
     * Default normal background: fully opaque, RGB 31, 173, 229.
     */
    private static final int DEFAULT_NORMAL_BACKGROUND = Color.argb(255, 31, 173, 229);
    /**
     * Same RGB as the normal background but with alpha 175 instead of 255, so a pressed button
     * shows the same hue, partly transparent.
     */
    private static final int DEFAULT_PRESS_BACKGROUND = Color.argb(175, 31, 173, 229);
    @Override
    public ButtonModel create(String type) {
        return new ButtonModel();
    }

    @Override
    public void parse(ButtonModel button, Object data) {
        super.applyCommon(button, data);
        JSONObject props = (JSONObject) data ;
        if (props == null) {
            return;
        }

        button.setText(props.getString("text"));
        // The default 11 passes through PixelUtil.toPixelFromDIP just like a supplied size. The int cast drops any
        // fraction.
        button.setFontSize((int) PixelUtil.toPixelFromDIP(ReadableMapUtils.getIntOrDefault(props, "fontSize", 11)));
        // Text color falls back to black, which is passed to ColorParser.parseOrDefault as the
        // default.
        button.setColor(ColorParser.parseOrDefault(props.getString("color"), Color.BLACK));
        button.setNormalBackgroundColor(ColorParser.parseOrDefault(props.getString("normalBackgroundColor"), DEFAULT_NORMAL_BACKGROUND));
        button.setPressBackgroundColor(ColorParser.parseOrDefault(props.getString("pressBackgroundColor"), DEFAULT_PRESS_BACKGROUND));

        // Icon "data" and "src" are set only when an "icon" object exists; otherwise both keep
        // their previous values.
        JSONObject icon = props.getJSONObject("icon");
        if (icon != null) {
            button.setIconData(icon.getString("data"));
            button.setIconSrc(icon.getString("src"));
        }
    }
}
