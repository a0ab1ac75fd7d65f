/*
 * Shows a chart web view inside a nested chart container and drives it from the model's action on
 * each bind. "load" and "refresh" set the config and then either load or update the chart once the
 * view is ready. "refreshSubChart" updates one sub chart or the chart's data, and "trigger" fires
 * an event. While the view is not ready, the settings are stored on it and attachWebView is
 * called. A second pointer going down on the chart notifies the nearest BoolCallback ancestor.
 */
package com.torverex.report.cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.facebook.react.bridge.ReadableMap;
import com.torverex.base.util.StringUtils;
import com.torverex.chart.ChartGestureHandler;
import com.torverex.chart.ChartWebView;
import com.torverex.chart.NestedChartContainer;
import com.torverex.report.border.model.CellData;
import com.torverex.report.model.ChartModel;
import com.torverex.report.module.utils.BoolCallback;

import org.json.JSONObject;

public class ChartCell extends CellViewHolder {

    private final ChartWebView chartView;
    private NestedChartContainer chartWidget;

    public ChartCell(ViewGroup parent) {
        super(parent);

        // chartWidget is already set, because the base constructor called createView and the field
        // has no initializer to reset it.
        chartView = chartWidget.getChartView();
        chartView.gestureHelper.setListener(new ChartGestureHandler(itemView.getContext(), chartView) {
            @Override
            public void onSecondPointerDown() {
                requestParentLayout();
            }
        });
    }

    private void loadChart(ChartModel model,boolean isRefresh) {

        String config = model.getConfig();
        ReadableMap params = model.getParams();
        if (params != null) {
            // Params are applied before the config check, so they take effect even when there is
            // no config.
            chartView.setHtmlSource(params);
        }

        if (config == null) {
            return;
        }

        chartView.setConfig(config);

        String baseServer = model.getServerUrl();
        if (StringUtils.isNotEmpty(baseServer)) {
            chartView.setBaseServer(baseServer);
        }

        // When the view is not ready, config and base server are already set on it, and
        // attachWebView is called instead of a load.
        if (chartView.isReady()) {
            if (isRefresh) {
                chartView.updateConfig(config);
            } else {
                chartView.loadChart(config);
            }
        } else {
            chartView.attachWebView();
        }
    }

    private void refreshSubChart(ChartModel model) {
        String data = model.getSubChartAttr();
        int subChartIndex = model.getSubChartIndex();
        // A sub chart index of 0 or more refreshes that one sub chart, even with null data; a
        // negative index works on the whole chart.
        if (subChartIndex >= 0){

            chartView.refreshIndex(subChartIndex, data);

        } else {
            if (data != null) {
                if (chartView.isReady()) {
                    chartView.refreshData(data);
                } else {
                    chartView.setOptions(data);
                    String baseServer = model.getServerUrl();
                    if (StringUtils.isNotEmpty(baseServer)) {
                        chartView.setBaseServer(baseServer);
                    }
                    chartView.attachWebView();
                }
            } else{
                // With no sub chart data, this falls back to a full load.
                loadChart(model,false);
            }

        }

    }

    private void requestParentLayout() {
        if (chartView == null) {
            return;
        }

        ViewParent parent = chartView.getParent();
        while (parent != null) {
            // Stops at the first BoolCallback ancestor; with none, nothing is notified.
            if (parent instanceof BoolCallback) {
                ((BoolCallback) parent).onResult(true);
                break;
            } else {
                parent = parent.getParent();
            }

        }
    }

    @Override
    public void bindData(CellData cellData) {
        ChartModel model = (ChartModel) cellData.getModel();
        chartView.setCellPosition(getReactTag(),cellData.getColumn(),cellData.getRow());
        String action = model.getAction();
        if("load".equals(action)){
            loadChart(model,false);
        }else if("refreshSubChart".equals(action)){
            refreshSubChart(model);
        }else if("refresh".equals(action)){
            loadChart(model,true);
        } else if ("trigger".equals(action)) {
            String event = model.getEvent();
            JSONObject eventData = model.getEventData();
            chartView.triggerEvent(event, eventData, null);
        }
        // Sent after any action, including an unknown or null one, which makes no chart call.
        chartView.sendInitEvent();
        chartWidget.setVisible(cellData.isVisible());
    }

    @Override
    public View getView() {
        return chartWidget;
    }

    @Override
    protected void createView(Context context) {
        chartWidget = new NestedChartContainer(context);
    }
}
