/*
 * A React Native view manager that exposes ChartView as "FCTFRChartView". Instances come from
 * HChartPool and are handed back to it when React drops them. Props forward the config, HTML
 * source, server URL and touch mode, and after each prop batch the view either re-renders or
 * attaches its web view. Three numbered commands refresh data, block gestures or trigger a page
 * event, and the exported constants register the direct events the view emits.
 */
package com.torverex.chart;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.torverex.base.IFLogger;
import com.torverex.base.util.JsonConverter;
import com.torverex.base.util.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FCTChartComponentManager extends SimpleViewManager<ChartView> {

    /**
     * These ids must match the values in getCommandsMap, which JS uses to address commands by
     * name.
     */
    private static final int COMMAND_REFRESH_CHART = 1;
    private static final int COMMAND_BLOCK_GESTURE = 2;
    private static final int COMMAND_TRIGGER_CHART_EVENT = 3;

    @Override
    public String getName() {
        return "FCTFRChartView";
    }

    @Override
    protected ChartView createViewInstance(ThemedReactContext reactContext) {
        return HChartPool.INSTANCE.obtain(reactContext);
    }

    @Override
    protected void onAfterUpdateTransaction(ChartView view) {
        super.onAfterUpdateTransaction(view);
        // After a batch of props, a running view re-renders with its current options when they are
        // non-empty and then finishes loading; otherwise its web view is attached.
        if (view.isRunning()) {
            if (StringUtils.isNotEmpty(view.getOptions())) {
                view.refreshData(view.getOptions());
            }
            view.loadEnd();
        } else {
            view.attachWebView();
        }
    }

    @Override
    public void onDropViewInstance(ChartView view) {
        super.onDropViewInstance(view);
        HChartPool.INSTANCE.prepareChart(view);
    }

    private void refreshChart(ChartView view, ReadableMap map) {
        try {
            // With "subChartIndex" only that sub chart is refreshed; otherwise the whole chart is.
            // A missing "subChartAttr" gives "" through optString, and any failure is only logged.
            JSONObject json = JsonConverter.toJsonObject(map);
            String data = json.optString("subChartAttr");
            if (json.has("subChartIndex")) {
                int index = json.optInt("subChartIndex");
                view.refreshIndex(index, data);
            } else {
                view.refreshData(data);
            }
        } catch (Exception e) {
            IFLogger.error("native error", "update cell data", e);
        }
    }

    @Override
    public void receiveCommand(ChartView view, int commandType, ReadableArray args) {
        // Null args are ignored; commands read their values from positions 0 and 1.
        if (args == null) return;
        switch (commandType) {
            case COMMAND_REFRESH_CHART:
                refreshChart(view, args.getMap(0));
                break;
            case COMMAND_BLOCK_GESTURE:
                // The same flag goes to both helpers, whichever one is active.
                view.touchHelper.setNestedScrollingAllowed(args.getBoolean(0));
                view.gestureHelper.setRequireGesture(args.getBoolean(0));
                break;
            case COMMAND_TRIGGER_CHART_EVENT:
                String event = args.getString(0);
                String params = args.getString(1);
                try {
                    // No callback is passed, so the page's reply is dropped; params that are not
                    // JSON only print a stack trace.
                    view.triggerEvent(event, new JSONObject(params), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "refreshChart", COMMAND_REFRESH_CHART,
                "setGesturesBlocked", COMMAND_BLOCK_GESTURE,
                "triggerChartEvent", COMMAND_TRIGGER_CHART_EVENT
        );
    }

    @ReactProp(name = "config")
    public void setConfig(ChartView view, String config) {
        view.setConfig(config);
    }

    @ReactProp(name = "htmlSource")
    public void setHtmlSource(ChartView view, ReadableMap source) {
        view.setHtmlSource(source);
    }

    @ReactProp(name = "reportType")
    public void setReportType(ChartView view, String reportType) {
        // Exactly one helper is active: "flow" in any case selects the touch controller, while
        // anything else, including null, selects the gesture handler.
        boolean active = "flow".equalsIgnoreCase(reportType);
        view.touchHelper.setActive(active);
        view.gestureHelper.setActive(!active);
    }

    @ReactProp(name = "serverUrl")
    public void setServerUrl(ChartView view, String serverUrl) {
        view.setBaseServer(serverUrl);
    }

    //自定义事件类型Map//
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // These registration names must match the names ClickEvent, ChartTouchEvent and the bridge
        // handler emit, or JS never receives those events.
        return MapBuilder.of(ClickEvent.eventName, MapBuilder.of("registrationName", ClickEvent.eventName),
                "onChartEventTrigger", MapBuilder.of("registrationName", "onChartEventTrigger"),
                "onLoadFinished", MapBuilder.of("registrationName", "onLoadFinished"),
                "onTouchStart", MapBuilder.of("registrationName", "onTouchStart"),
                "onTouchMove", MapBuilder.of("registrationName", "onTouchMove"),
                "onTouchEnd", MapBuilder.of("registrationName", "onTouchEnd"),
                "onTouchCancel", MapBuilder.of("registrationName", "onTouchCancel")
        );
    }
}
