/*
 * Fills a ChoiceGroupModel. After the common control fields it copies the layout and selection
 * flags and builds one ItemState per entry of "texts". It then marks checked items from "value",
 * which is read as an index array when multiselect is set and as a single index otherwise.
 */
package com.torverex.report.cell.factory;

import com.torverex.base.util.ColorParser;
import com.torverex.base.util.ReadableMapUtils;
import com.torverex.model.ItemState;
import com.torverex.report.model.ChoiceGroupModel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ChoiceGroupParser extends BaseControlParser<ChoiceGroupModel> {
    @Override
    public ChoiceGroupModel create(String type) {
        return new ChoiceGroupModel();
    }

    @Override
    public void parse(ChoiceGroupModel cg, Object data) {
        super.applyCommon(cg, data);
        JSONObject props = (JSONObject) data;
        if (props == null) {
            return;
        }

        cg.setAdaptive(props.getBooleanValue("adaptive"));
        cg.setColumnsInRow(props.getIntValue("columnsInRow"));
        cg.setMultiselect(props.getBooleanValue("isMultiselect"));
        cg.setChosenAll(props.getBooleanValue("hasChosenAll"));
        // chosenAllKey gets -1 as its default when absent.
        cg.setChosenAllKey(ReadableMapUtils.getIntOrDefault(props, "chosenAllKey", -1));
        cg.setValid(ReadableMapUtils.getBoolean(props, "valid"));
        cg.setAllowBlank(ReadableMapUtils.getBooleanOrDefault(props, "allowBlank", true));
        cg.setUnselectedIconColor(ColorParser.parse(props.getString("unselectedIconColor")));

        JSONArray texts = props.getJSONArray("texts");
        // The list is handed to the model before it is filled, so the model ends up with the items
        // added below; a missing "texts" gives an empty list.
        List<ItemState> items = new ArrayList<>();
        cg.setItems(items);

        int length = texts == null ? 0 : texts.size();
        for (int i = 0; i < length; i++) {
            String name = texts.getString(i);
            ItemState itemState = new ItemState();
            itemState.setTitle(name);
            items.add(itemState);
        }

        // isMultiselect reads the flag set above, so this branch relies on "isMultiselect" having
        // been parsed first.
        if (cg.isMultiselect()) {
            JSONArray value = props.getJSONArray("value");
            length = value == null ? 0 : value.size();
            for (int i = 0; i < length; i++) {
                Integer item = value.getInteger(i);
                // Null or out-of-range indices are skipped: with three items, value [0, 5, 2]
                // checks items 0 and 2 only.
                if (item != null && item >= 0 && item < items.size()) {
                    ItemState itemState =items.get(item);
                    itemState.setChecked(true);
                }
            }
        } else {
            // The -1 default means nothing is checked when "value" is absent; with three items, a
            // value of 3 also checks nothing.
            int item = ReadableMapUtils.getIntOrDefault(props, "value", -1);
            if (item >= 0 && item < items.size()) {
                ItemState itemState =items.get(item);
                itemState.setChecked(true);
            }
        }
    }
}
