/*
 * Builds a report cell model from a row type name and its payload by choosing a factory from two
 * static maps filled once in the static block. Widget rows are looked up by the payload's "type"
 * field, and all other rows by the row name itself. The chosen factory's create runs before parse,
 * so parse always fills the instance that the same factory made.
 */
package com.torverex.report.cell.factory;

import com.torverex.report.model.ModelBase;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CellBuilder {
    private static final Map<String, CellFactory> textCellFactories = new HashMap<>();
    private static final Map<String, CellFactory> widgetFactories = new HashMap<>();
    private static final CellFactory defaultFactory = new DefaultCellFactory();

    static {
        textCellFactories.put("text", new LabelParser());
        textCellFactories.put("html", new LabelParser());
        textCellFactories.put("chart", new ChartParser());
        textCellFactories.put("image", new ImageParser());
        textCellFactories.put("webimage", new ImageParser());
        textCellFactories.put("bias", new TextListParser());

        widgetFactories.put("text", new EditParser());
        widgetFactories.put("buttongroup", new ChoiceGroupParser());
        widgetFactories.put("file", new AttachmentParser());
        widgetFactories.put("checkbox", new RadioParser());
        widgetFactories.put("button", new ButtonParser());
        widgetFactories.put("datetime", new TextInputParser());
        widgetFactories.put("scan", new TextInputParser());
        widgetFactories.put("combo", new TextInputParser());
    }

    /**
     * Unknown names fall back to the default factory, so a cell is always returned. For "widget",
     * error must be a JSONObject or the cast throws.
     */
    public static ModelBase createCell(String rowPlate, Object error) {
        CellFactory t;
        // For widget rows the row name is the same for every kind, so the factory key comes from
        // inside the payload; a payload without a "type" gives a null key, which matches no entry
        // here and so ends at the default factory.
        if ("widget".equals(rowPlate)) {
            String widgetType = ((JSONObject) error).getString("type");
            t = widgetFactories.get(widgetType);
        } else
            t = textCellFactories.get(rowPlate);
        if (t == null)
            t = defaultFactory;
        // The maps hold raw CellFactory values, so create and parse are called unchecked; the
        // pairing holds only because both calls go to the same factory.
        ModelBase cell = t.create(rowPlate);
        t.parse(cell, error);
        return cell;
    }
}
