/*
 * Fills a RadioModel. After the common control fields it reads the label text, the checked state
 * from "value", the font size with a default of 11, and two colors.
 */
package com.torverex.report.cell.factory;

import android.graphics.Color;

import com.torverex.base.util.ColorParser;
import com.torverex.base.util.ReadableMapUtils;
import com.torverex.report.model.RadioModel;

import com.alibaba.fastjson.JSONObject;

public class RadioParser extends BaseControlParser<RadioModel>{

    @Override
    public RadioModel create(String type) {
        return new RadioModel();
    }

    @Override
    public void parse(RadioModel radio, Object data) {
        super.applyCommon(radio, data);
        JSONObject props = (JSONObject)data;
        if (props == null) {
            return;
        }
        radio.setText(props.getString("text"));
        // getBooleanValue gives false for a missing "value", so the radio starts unchecked.
        radio.setValue(props.getBooleanValue("value"));
        radio.setFontSize(ReadableMapUtils.getIntOrDefault(props, "fontSize", 11));
        // The text color falls back to black; the unselected icon color has no fallback.
        radio.setColor(ColorParser.parseOrDefault(props.getString("color"), Color.BLACK));
        radio.setUnselectedIconColor(ColorParser.parse(props.getString("unselectedIconColor")));
    }
}
