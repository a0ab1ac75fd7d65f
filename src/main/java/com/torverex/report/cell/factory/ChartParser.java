/*
 * Turns a chart property map into a ChartModel whose filled fields depend on the "action" string.
 * "trigger" reads an event name and event data from a JSON string under "data". Other actions read
 * "chartOptions": "load" and "refresh" fill the config and a params map, and "refreshSubChart"
 * fills the sub-chart attribute and index. It does not extend BaseControlParser, so no common
 * control flags are applied.
 */
package com.torverex.report.cell.factory;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.torverex.base.IFLogger;
import com.torverex.base.util.ReadableMapUtils;
import com.torverex.report.model.ChartModel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.json.JSONException;

public class ChartParser implements CellFactory<ChartModel>{

    /**
     * Uses org.json because ChartModel stores event data as org.json.JSONObject. Null input gives
     * null, and so does a JSONException, after it is logged.
     */
    private org.json.JSONObject parseJson(String data) {
        if(data == null) {
            return null;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(data);
            return json;
        } catch (JSONException e) {
            IFLogger.error("create JSON cause exception");
        }
        return null;
    }

    /**
     * Copies only "html" and "header" into a React Native WritableMap, which becomes the model's
     * params.
     */
    private void fillParams(ChartModel chartView, JSONObject chartOptions) {
        WritableMap params = Arguments.createMap();
        params.putString("html", chartOptions.getString("html"));
        params.putString("header", chartOptions.getString("header"));

        chartView.setParams(params);
    }

    @Override
    public ChartModel create(String type) {
        return new ChartModel();
    }

    @Override
    public void parse(ChartModel chartView, Object data) {
        JSONObject props = (JSONObject) data;
        String action = props.getString("action");
        String dataStr = props.getString("data");
        chartView.setAction(action);
        JSONObject chartOptions = props.getJSONObject("chartOptions");

        if("trigger".equals(action)) {
            JSONObject eventData = JSON.parseObject(dataStr);
            if(eventData!=null) {
                chartView.setEvent(eventData.getString("event"));
                chartView.setEventData(parseJson(eventData.getString("data")));
            }
        }else {
            if(chartOptions != null) {
                // The server URL is set for every non-trigger action that has chartOptions,
                // including actions other than the three named below.
                chartView.setServerUrl(chartOptions.getString("serverUrl"));
                if("load".equals(action) || "refresh".equals(action)) {
                    if (chartOptions.containsKey("config")) {
                        chartView.setConfig(chartOptions.getString("config"));
                    }
                    fillParams(chartView,chartOptions);
                }else if("refreshSubChart".equals(action)) {
                    chartView.setSubChartAttr(chartOptions.getString("subChartAttr"));
                    // A missing "subChartIndex" yields -1, which is passed as the default.
                    chartView.setSubChartIndex(ReadableMapUtils.getIntOrDefault(chartOptions, "subChartIndex", -1));
                }
            }
        }
    }
}
