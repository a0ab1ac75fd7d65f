/*
 * Reads a "texts" array into a TextListModel as trimmed strings, plus an optional "backslash"
 * flag.
 */
package com.torverex.report.cell.factory;

import com.torverex.report.model.TextListModel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TextListParser implements CellFactory<TextListModel> {

    private List<String> readTexts(JSONObject data) {
        JSONArray texts = data.getJSONArray("texts");
        List<String> result = new ArrayList<>();
        for (int i = 0; i < texts.size(); i++) {
            result.add(texts.getString(i));
        }
        return result;
    }
    @Override
    public TextListModel create(String type) {
        return new TextListModel();
    }

    @Override
    public void parse(TextListModel textList, Object data) {
        JSONObject props = (JSONObject) data;
        // The flag is set only when the key is present, so otherwise the model keeps its starting
        // false.
        if(props.containsKey("backslash")) {
            textList.setBackslash(props.getBoolean("backslash"));
        }

        // addTexts appends, so parsing twice into the same model collects the texts from both
        // calls.
        List<String> strs = readTexts(props);
        textList.addTexts(strs);
    }
}
