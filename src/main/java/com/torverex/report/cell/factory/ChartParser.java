package com.torverex.report.cell.factory;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.torverex.base.IFLogger;
import com.torverex.base.util.ReadableMapUtils;
import com.torverex.report.model.ChartModel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartParser implements CellFactory<ChartModel>{

    /**
     * Returns null for null input. Malformed JSON is logged and also returns null.
     */
    private JSONObject parseJson(String data) {
        if(data == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            return json;
        } catch (JSONException e) {
            IFLogger.error("create JSON cause exception");
        }
        return null;
    }

    /**
     * Builds a new map holding only html and header, replacing any earlier params.
     */
    private void fillParams(ChartModel chartView, JSONObject chartOptions) {
        WritableMap params = Arguments.createMap();
        params.putString("html", chartOptions.A("html"));
        params.putString("header", chartOptions.A("header"));

        chartView.setParams(params);
    }

    @Override
    public ChartModel create(String type) {
        return new ChartModel();
    }

    @Override
    public void parse(ChartModel chartView, Object data) {
        JSONObject props = (JSONObject) data;
        String action = props.A("action");
        String dataStr = props.A("data");
        chartView.setAction(action);
        JSONObject chartOptions = props.z("chartOptions");

        // For a trigger, "data" is a serialized payload whose "event" and nested "data" are
        // unpacked. chartOptions is ignored.
        if("trigger".equals(action)) {
            JSONObject eventData = JSON.g(dataStr);
            if(eventData!=null) {
                chartView.setEvent(eventData.A("event"));
                chartView.setEventData(parseJson(eventData.A("data")));
            }
        }else {
            // Without chartOptions, a non-trigger action sets only the action.
            if(chartOptions != null) {
                chartView.setServerUrl(chartOptions.A("serverUrl"));
                if("load".equals(action) || "refresh".equals(action)) {
                    // An absent config key leaves the current config unchanged.
                    if (chartOptions.containsKey("config")) {
                        chartView.setConfig(chartOptions.A("config"));
                    }
                    fillParams(chartView,chartOptions);
                }else if("refreshSubChart".equals(action)) {
                    chartView.setSubChartAttr(chartOptions.A("subChartAttr"));
                    // -1 when the index is absent.
                    chartView.setSubChartIndex(ReadableMapUtils.getIntOrDefault(chartOptions, "subChartIndex", -1));
                }
            }
        }
    }
}
