package com.torverex.report.cell.factory;

import com.torverex.report.model.ImageModel;

import e.b.a.e_2;

public class ImageParser implements CellFactory<ImageModel> {
    @Override
    public ImageModel create(String type) {
        return new ImageModel(type);
    }

    /**
     * Copies data, src and layout. The name was already fixed in create.
     */
    @Override
    public void parse(ImageModel content, Object data) {
        e_2 props = (e_2) data;
        if (props == null) {
            return;
        }

        content.setData(props.A("data"));
        content.setSrc(props.A("src"));
        content.setLayout(props.A("layout"));
    }
}
