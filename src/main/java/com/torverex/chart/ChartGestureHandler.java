/*
 * Parses a chart JSON config off the main thread, turns it into four feature flags, and uses those
 * flags during touch handling to ask the parent view not to intercept the gesture.
 * parseConfigAsync starts ConfigParseTask, whose onPostExecute clears the flags and then runs
 * applyOptions on each entry of an "options" array, or on the whole config when there is no such
 * array. handleTouchEvent feeds every event to a GestureDetector and checks the flags. A long
 * press claims the touch when hasZoomType is set, a down event claims it when interceptTouch is
 * set, and a second finger claims it when hasGeoZoom is set.
 */
package com.torverex.chart;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class ChartGestureHandler {
    /**
     * Chart types whose touches are claimed from the first down event; "chartType" is matched
     * against them exactly and case-sensitively.
     */
    private static final List<String> specialChartTypes = new ArrayList<>();

    static {
        specialChartTypes.add("gantt");
        specialChartTypes.add("areaMap");
        specialChartTypes.add("pointMap");
        specialChartTypes.add("lineMap");
        specialChartTypes.add("heatMap");
    }

    private GestureDetector gestureDetector;
    private BaseChartView parentView;

    private boolean hasZoomType;
    private boolean hasLegend;
    private boolean hasGeoZoom;
    private boolean interceptTouch;

    public ChartGestureHandler(Context context, BaseChartView chartView) {
        parentView = chartView;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {

                // A long press claims the gesture only for charts with a zoom type or a visible
                // legend, because applyOptions folds hasLegend into hasZoomType.
                if (hasZoomType) {
                    requestParentIntercept(true);
                }
            }
        });
    }

    public void onSecondPointerDown() {
    }

    /**
     * Every flag is OR-ed, so one options entry that turns a feature on keeps it on for the whole
     * config; for example, entries [{"zoom":{"zoomType":"x"}}, {}] leave hasZoomType true. Missing
     * keys count as false.
     */
    private void applyOptions(com.alibaba.fastjson.JSONObject store) {
        if (store == null) return;
        com.alibaba.fastjson.JSONObject geo = store.getJSONObject("geo");
        hasGeoZoom |= geo != null && geo.getBooleanValue("zoom");
        // A missing "chartType" gives null, which matches no entry in the list.
        interceptTouch |= specialChartTypes.contains(store.getString("chartType"));
        com.alibaba.fastjson.JSONObject zoom = store.getJSONObject("zoom");
        if (zoom != null) {
            // TextUtils.isEmpty treats both null and "" as having no zoom type.
            hasZoomType |= !TextUtils.isEmpty(zoom.getString("zoomType"));
            com.alibaba.fastjson.JSONObject tool = zoom.getJSONObject("zoomTool");
            if (tool != null && tool.getBooleanValue("enabled")) {
                interceptTouch = true;
            }
        }
        com.alibaba.fastjson.JSONObject legend = store.getJSONObject("legend");
        com.alibaba.fastjson.JSONObject rangeLegend = store.getJSONObject("rangeLegend");
        hasLegend |= legend != null && legend.getBooleanValue("enabled") && legend.getBooleanValue("visible");
        hasLegend |= rangeLegend != null && rangeLegend.getBooleanValue("enabled") && rangeLegend.getBooleanValue("visible");
        hasZoomType |= hasLegend;
    }

    private void requestParentIntercept(boolean intercept) {
        // A detached view has no parent, so there is nobody to ask and the request is skipped.
        if (parentView.getParent() != null) {
            parentView.getParent().requestDisallowInterceptTouchEvent(intercept);
        }
    }

    /**
     * Parsing runs on a background thread, while onPostExecute runs on the main thread, so the
     * flags are written on the same thread that reads them in handleTouchEvent.
     */
    private class ConfigParseTask extends AsyncTask<String, Void, com.alibaba.fastjson.JSONObject> {

        @Override
        protected com.alibaba.fastjson.JSONObject doInBackground(String... strings) {
            return com.alibaba.fastjson.JSON.parseObject(strings[0]);
        }

        @Override
        protected void onPostExecute(com.alibaba.fastjson.JSONObject config) {
            // Without this reset the OR-ed flags would keep true values left over from an earlier
            // config.
            resetState();
            com.alibaba.fastjson.JSONArray options = config.getJSONArray("options");
            if (options != null) {
                int size = options.size();
                for (int i = 0; i < size; i++) {
                    applyOptions(options.getJSONObject(i));
                }
            } else {
                applyOptions(config);
            }
        }
    }

    public boolean handleTouchEvent(MotionEvent event) {

        // The detector sees every event, so it can time a long press across the whole gesture.
        boolean used = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();

        if (interceptTouch && action == MotionEvent.ACTION_DOWN) {
            requestParentIntercept(true);
        }

        // When a second finger lands on a geo-zoom chart, the event is reported as consumed
        // whatever the detector returned.
        if (hasGeoZoom && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            requestParentIntercept(true);
            onSecondPointerDown();
            return true;
        }
        return used;
    }

    public void resetState() {
        hasGeoZoom = false;
        interceptTouch = false;
        hasZoomType = false;
        hasLegend = false;
    }

    public void parseConfigAsync(String config) {
        // A null config is ignored and the flags from the previous parse stay in force.
        if (config == null) return;
        new ConfigParseTask().execute(config);
    }
}
