package com.torverex.report.cell.factory;

import com.torverex.base.util.ReadableMapUtils;
import com.torverex.report.model.ControlModel;

import e.b.a.e_2;

/**
 * Base parser for control cells. Subclasses call applyCommon first and then read their own props.
 */
public abstract class BaseControlParser<T extends ControlModel> implements CellFactory<T> {
    public void applyCommon(T model, Object data) {
        e_2 props = (e_2) data;
        // With no props the model is left as it was. Every subclass repeats this check before
        // reading its own fields.
        if (props == null) {
            return;
        }

        // The props carry negative flags, so invisible and disabled are inverted into visible and
        // enabled.
        model.setVisible(!ReadableMapUtils.getBoolean(props, "invisible"));
        model.setEnabled(!ReadableMapUtils.getBoolean(props, "disabled"));
        model.setType(props.A("type"));
        model.setDark(ReadableMapUtils.getBoolean(props, "isDark"));
    }
}
