/*
 * Sets a LabelModel's text from the raw cell data via toString, using an empty string for null.
 */
package com.torverex.report.cell.factory;

import com.torverex.report.model.LabelModel;

public class LabelParser implements CellFactory<LabelModel> {
    @Override
    public LabelModel create(String type) {
        return new LabelModel();
    }

    @Override
    public void parse(LabelModel label, Object data) {
        label.setText(data == null ? "" : data.toString());
    }
}
