/*
 * A pooled chart web view used as a grid cell, which reports to JS through one "onSendCellMessage"
 * event. Bridge chart events, hyperlink clicks and a one-time "initialized" event are each wrapped
 * as {type, data}, tagged with the cell's row and column when set, and sent under the viewTag
 * given by setCellPosition. onReloadReady clears the init flag and returns the view to FChartPool.
 */
package com.torverex.chart;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.torverex.base.IFLogger;
import com.torverex.base.util.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartWebView extends BaseChartView {
    /**
     * -1 means no cell position; row and column are sent together once either one has been set.
     */
    private int column = -1;
    private int row = -1;
    /**
     * Stays 0 until setCellPosition runs, so earlier messages go to tag 0.
     */
    private int viewTag;
    private boolean initSent = false;

    public ChartWebView(Context context) {
        super(context);
        setFocusable(false);
        setFocusableInTouchMode(false);
        registerChartListener();
    }

    private void registerChartListener() {
        registerHandler("listenChartEvent", new jsbridge.wvjb.core.callback.MessageHandler() {
            @Override
            public void handle(Object data, jsbridge.wvjb.core.callback.ResponseCallback callback) {
                try {
                    JSONObject jsonData = new JSONObject(data.toString());
                    emitCellMessage("event", jsonData);
                } catch (JSONException e) {
                    IFLogger.error("Error in parsing bridge json string");
                }
            }
        });
    }

    @Override
    protected void setPointSelected(boolean canceled) {
        //do nothing
    }

    private void emitCellMessage(String type, JSONObject data) {
        WritableMap wm = null;

        try {
            JSONObject jsonValue = new JSONObject();
            jsonValue.put("type", type);
            jsonValue.put("data", data);
            wm = JsonConverter.toWritableMap(jsonValue);
        } catch (JSONException e) {
            IFLogger.error("Error in new create cell message");
        }

        // If wrapping fails the message is still sent, with an empty data map.
        if (wm == null) wm = Arguments.createMap();

        WritableMap event = Arguments.createMap();
        event.putMap("data", wm);

        // For example, after setCellPosition(tag, 2, -1), the event carries column 2 and row -1.
        if (column != -1 || row != -1) {
            event.putInt("row", row);
            event.putInt("column", column);
        }

        ReactContext context = (ReactContext) getContext();
        context.getJSModule(RCTEventEmitter.class).receiveEvent(viewTag, "onSendCellMessage", event);
    }

    @Override
    protected void onHyperClick(String data) {
        JSONObject jsonValue = null;
        try {
            // On a parse error jsonValue stays null, and org.json's put with a null value stores
            // nothing, so the message carries only its "hyperlink" type.
            jsonValue = new JSONObject(data);
        } catch (JSONException e) {
            IFLogger.error("Error in new create Info json");
        }
        emitCellMessage("hyperlink", jsonValue);
    }

    @Override
    protected void onReloadReady() {
        // Clearing the flag lets the next load emit "initialized" again.
        initSent = false;
        FChartPool.INSTANCE.recycle(this);
    }

    public boolean isReady() {
        return loaded;
    }

    public void sendInitEvent() {
        if (initSent) return;
        initSent = true;
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("event", "initialized");
            emitCellMessage("event", jsonData);
        } catch (JSONException e) {
            IFLogger.error("Error in new create Init Event json");
        }
    }

    /**
     * A destroyed chart, or one that a reload is taking back to FChartPool, is not kept by the grid.
     */
    public boolean isNotRecyclable() {
        return isDestroyed() || isRefreshing();
    }

    /**
     * Gives the chart back to FChartPool, which destroys it when the pool is full or in dev mode.
     */
    public void destroyChart() {
        FChartPool.INSTANCE.recycle(this);
    }

    /**
     * x is stored as the column and y as the row.
     */
    public void setCellPosition(int viewTag, int x, int y) {
        this.viewTag = viewTag;
        this.column = x;
        this.row = y;
    }

}
