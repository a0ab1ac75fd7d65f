/*
 * Fills an EditModel from a property map. After the common control fields it copies input-mode
 * flags, text, colors, font size and limits, one key per setter. Booleans come either from
 * fastjson's getBooleanValue or from ReadableMapUtils. Among them, only "valid" passes a default,
 * true.
 */
package com.torverex.report.cell.factory;

import com.torverex.base.util.ColorParser;
import com.torverex.base.util.ReadableMapUtils;
import com.torverex.report.model.EditModel;

import com.alibaba.fastjson.JSONObject;

public class EditParser extends BaseControlParser<EditModel> {
    @Override
    public EditModel create(String type) {
        return new EditModel();
    }

    @Override
    public void parse(EditModel edit, Object data) {
        super.applyCommon(edit, data);
        JSONObject props = (JSONObject) data;
        if (props == null) {
            return;
        }

        edit.setMultiline(props.getBooleanValue("isMultiline"));
        edit.setPassword(props.getBooleanValue("isPassword"));
        edit.setNumber(props.getBooleanValue("isNumber"));
        edit.setWatermark(props.getString("watermark"));
        // Unlike ButtonParser, the size, with its default of 11, is stored as given, with no
        // DIP-to-pixel conversion.
        edit.setFontSize(ReadableMapUtils.getIntOrDefault(props, "fontSize", 11));
        // These four colors go through ColorParser.parse with no fallback value, unlike the text
        // colors in ButtonParser and RadioParser.
        edit.setColor(ColorParser.parse(props.getString("color")));
        edit.setCountColor(ColorParser.parse(props.getString("countColor")));
        edit.setClearIconColor(ColorParser.parse(props.getString("clearIconColor")));
        edit.setPlaceholderColor(ColorParser.parse(props.getString("placeholderColor")));
        edit.setText(ReadableMapUtils.getString(props, "text"));
        edit.setCellText(ReadableMapUtils.getString(props, "cellText"));
        edit.setAllowDecimal(ReadableMapUtils.getBoolean(props, "allowDecimal"));
        edit.setAllowNegative(ReadableMapUtils.getBoolean(props, "allowNegative"));
        edit.setValid(ReadableMapUtils.getBooleanOrDefault(props, "valid", true));
        edit.setSupportManual(ReadableMapUtils.getBoolean(props, "isSupportManual"));
        edit.setIconType(ReadableMapUtils.getInt(props, "iconType"));
        edit.setClearable(ReadableMapUtils.getBoolean(props, "clearable"));
        // maxLength and iconType are read with no default passed.
        edit.setMaxLength(ReadableMapUtils.getInt(props, "maxLength"));
        edit.setShowPassword(ReadableMapUtils.getBoolean(props, "showPassword"));
        edit.setSecureInput(ReadableMapUtils.getBoolean(props, "secureInput"));
        edit.setShowCount(ReadableMapUtils.getBoolean(props, "showCount"));
    }

}
