/*
 * Fills a TextInputModel after the common control fields with the text, the valid flag (default
 * true), the watermark and the placeholder color string.
 */
package com.torverex.report.cell.factory;

import com.torverex.base.util.ReadableMapUtils;
import com.torverex.report.model.TextInputModel;

import com.alibaba.fastjson.JSONObject;

public class TextInputParser extends BaseControlParser<TextInputModel> {
    @Override
    public TextInputModel create(String type) {
        return new TextInputModel();
    }

    @Override
    public void parse(TextInputModel content, Object data) {
        super.applyCommon(content, data);
        JSONObject props = (JSONObject) data;
        if (props == null) {
            return;
        }
        content.setText(props.getString("text"));
        content.setValid(ReadableMapUtils.getBooleanOrDefault(props, "valid", true));
        // A missing key sets null here, replacing the model's empty-string starting value.
        content.setWatermark(props.getString("watermark"));
        // the placeholder color string is kept in the name field
        content.setName(props.getString("placeholderColor"));
    }
}
