package com.torverex.report.cell.factory;

import com.torverex.report.model.TextListModel;

import e.b.a.b_2;
import e.b.a.e_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the optional backslash flag and appends every entry of "texts" to the model.
 */
public class TextListParser implements CellFactory<TextListModel> {

    private List<String> readTexts(e_2 data) {
        b_2 texts = data.y("texts");
        List<String> result = new ArrayList<>();
        for (int i = 0; i < texts.size(); i++) {
            result.add(texts.x(i));
        }
        return result;
    }
    @Override
    public TextListModel create(String type) {
        return new TextListModel();
    }

    @Override
    public void parse(TextListModel textList, Object data) {
        e_2 props = (e_2) data;
        // Without the key, the model keeps its current backslash value.
        if(props.containsKey("backslash")) {
            textList.setBackslash(props.t("backslash"));
        }

        // Each string is trimmed by addTexts, not here.
        List<String> strs = readTexts(props);
        textList.addTexts(strs);
    }
}
