/*
 * Fills an ImageModel, named after the type passed to create, with the "data", "src" and "layout"
 * strings. A null map leaves the model unchanged.
 */
package com.torverex.report.cell.factory;

import com.torverex.report.model.ImageModel;

import com.alibaba.fastjson.JSONObject;

public class ImageParser implements CellFactory<ImageModel> {
    @Override
    public ImageModel create(String type) {
        return new ImageModel(type);
    }

    @Override
    public void parse(ImageModel content, Object data) {
        JSONObject props = (JSONObject) data;
        if (props == null) {
            return;
        }

        content.setData(props.getString("data"));
        content.setSrc(props.getString("src"));
        content.setLayout(props.getString("layout"));
    }
}
