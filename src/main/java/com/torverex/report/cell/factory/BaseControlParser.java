/*
 * Holds the property reading shared by the control parsers. applyCommon copies visibility, enabled
 * state, type and dark flag onto any ControlModel, and subclasses call it at the start of parse.
 */
package com.torverex.report.cell.factory;

import com.torverex.base.util.ReadableMapUtils;
import com.torverex.report.model.ControlModel;

import com.alibaba.fastjson.JSONObject;

public abstract class BaseControlParser<T extends ControlModel> implements CellFactory<T> {
    public void applyCommon(T model, Object data) {
        JSONObject props = (JSONObject) data;
        if (props == null) {
            return;
        }

        // "invisible" and "disabled" are inverted, so a flag read as false yields a visible,
        // enabled control.
        model.setVisible(!ReadableMapUtils.getBoolean(props, "invisible"));
        model.setEnabled(!ReadableMapUtils.getBoolean(props, "disabled"));
        model.setType(props.getString("type"));
        model.setDark(ReadableMapUtils.getBoolean(props, "isDark"));
    }
}
