/*
 * Carries a chart cell's instructions as parsed by ChartParser: the action name and, depending on
 * it, either the event fields or the server URL with config, params or sub-chart fields. Fields
 * the current action does not touch keep their earlier values. It extends ModelBase directly, so
 * it has no visibility or enabled flags.
 */
package com.torverex.report.model;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;

public class ChartModel extends ModelBase{
    private String action;
    private String config;
    private ReadableMap params;
    /**
     * An org.json object, not fastjson, matching what ChartParser.parseJson produces.
     */
    private JSONObject eventData;
    private String event;
    private String serverUrl;
    private String subChartAttr;
    /**
     * Holds -1 when ChartParser finds no index in the options.
     */
    private int subChartIndex;

    public String getAction() {
        return action;
    }

    public String getConfig() {
        return config;
    }

    public JSONObject getEventData() {
        return eventData;
    }

    public String getEvent() {
        return event;
    }

    public ReadableMap getParams() {
        return params;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getSubChartAttr() {
        return subChartAttr;
    }

    public int getSubChartIndex() {
        return subChartIndex;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setEventData(JSONObject eventData) {
        this.eventData = eventData;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setParams(ReadableMap params) {
        this.params = params;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setSubChartAttr(String subChartAttr) {
        this.subChartAttr = subChartAttr;
    }

    public void setSubChartIndex(int subChartIndex) {
        this.subChartIndex = subChartIndex;
    }
}
