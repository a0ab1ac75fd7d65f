/*
 * Exposes TableReportView to React Native as the native component "FCTReportView". JavaScript sets
 * grid dimensions through the sizeInfo prop as a JSON string. It drives the view through named
 * commands, which getCommandsMap turns into the integer ids handled by receiveCommand, and it
 * listens for the four exported bubbling events. Every view created here shares the recycled view
 * pool held by ViewPoolCache.INSTANCE.
 */
package com.torverex.report;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.torverex.base.IFLogger;
import com.torverex.report.border.TableReportView;
import com.torverex.report.border.model.ReportSizeInfo;
import com.torverex.report.module.utils.GridSizeUtils;
import com.torverex.report.module.utils.ViewPoolCache;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FCTReportComponentManager extends SimpleViewManager<TableReportView> {

    /**
     * Command ids: each must match its name in getCommandsMap and its case in receiveCommand, and
     * the ids must stay distinct.
     */
    private static final int UPDATE_CELL = 1;

    private static final int GRID_SCALE = 2;

    private static final int GESTURE_BLOCK = 3;

    private static final int SCALE_GESTURE_BLOCK = 4;

    private static final int INIT_DATA = 5;

    private static final int POST_CELL_MESSAGE = 6;

    private static final int SCROLL_TO = 7;


    /**
     * Keys are the command names JavaScript uses, and the values route into receiveCommand.
     */
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "updateCell", UPDATE_CELL,
                "setGridZoomScale", GRID_SCALE,
                "setScaleGestureBlocked", SCALE_GESTURE_BLOCK,
                "setGesturesBlocked", GESTURE_BLOCK,
                "initData", INIT_DATA,
                "postCellMessage", POST_CELL_MESSAGE,
                "scrollTo", SCROLL_TO
        );
    }

    /**
     * Declares four events; JavaScript receives each through a prop with the bubbled name, or with
     * the Capture name for the capture phase.
     */
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Each event declares bubbled and captured names.
        return MapBuilder.<String, Object>builder()
                .put("onSendCellMessage",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of(
                                "bubbled", "onSendCellMessage",
                                "captured", "onSendCellMessageCapture")))
                .put("onNativeDoubleTap",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of(
                                "bubbled", "onNativeDoubleTap",
                                "captured", "onNativeDoubleTapCapture")))
                .put("onNativeScaleChange",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of(
                                "bubbled", "onNativeScaleChange",
                                "captured", "onNativeScaleChangeCapture")))
                .put("onScrollPositionChange",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of(
                                "bubbled", "onScrollPositionChange",
                                "captured", "onScrollPositionChangeCapture")))
                .build();
    }

    @ReactProp(name = "sizeInfo")
    public void setSizeInfo(TableReportView view, String sizeInfo) {
        try {
            // Missing keys or wrong types make getInt or getJSONArray throw; the error is logged,
            // and the view keeps whatever size info it had.
            JSONObject sizeObject = new JSONObject(sizeInfo);
            ReportSizeInfo realSizeInfo = new ReportSizeInfo();
            realSizeInfo.setColCount(sizeObject.getInt("colCount"));
            realSizeInfo.setRowCount(sizeObject.getInt("rowCount"));
            realSizeInfo.setFrozenCol(sizeObject.getInt("frozenCol"));
            realSizeInfo.setFrozenRow(sizeObject.getInt("frozenRow"));
            JSONArray colWidthArray = sizeObject.getJSONArray("colWidth");
            JSONArray rowHeightArray = sizeObject.getJSONArray("rowHeight");
            // Example input:
            // {"colCount":2,"rowCount":3,"frozenCol":1,"frozenRow":1,"colWidth":[80,120],"rowHeight":[30,30,30]};
            // both arrays go through GridSizeUtils.fillSizes into these lists.
            ArrayList<Integer> colSizes = new ArrayList<>();
            ArrayList<Integer> rowSizes = new ArrayList<>();

            realSizeInfo.setColWidths(colSizes);
            realSizeInfo.setRowHeights(rowSizes);
            GridSizeUtils.fillSizes(colWidthArray, colSizes);
            GridSizeUtils.fillSizes(rowHeightArray, rowSizes);
            view.setSizeInfo(realSizeInfo);
        } catch (JSONException jsonException) {
            IFLogger.error("error in parse size info", jsonException);
        }
    }

    @Override
    protected TableReportView createViewInstance(ThemedReactContext reactContext) {
        // Every instance gets this one pool from the shared singleton, so recycled views can move
        // between report instances.
        RecyclerView.RecycledViewPool poolCache = ViewPoolCache.INSTANCE.getPool();
        TableReportView tableReportView = new TableReportView(reactContext);
        tableReportView.setRecycledViewPool(poolCache);
        return tableReportView;
    }

    @Override
    public void onDropViewInstance(TableReportView view) {
        super.onDropViewInstance(view);
        view.notifyDataChanged();
    }

    @Override
    public void receiveCommand(TableReportView root, int commandId, ReadableArray args) {
        // A command without arguments is ignored outright, including unknown ids.
        if (args == null) {
            return;
        }
        // Argument positions per command: index 0 holds a map for updateCell, postCellMessage and
        // scrollTo, a string for initData, and a boolean for both block commands. setGridZoomScale
        // reads a double at 0, narrowed to float, and a boolean at 1. For example, [1.5, true]
        // calls setScale(1.5f, true).
        try {
            switch (commandId) {
                case UPDATE_CELL:
                    root.loadCells(args.getMap(0));
                    break;
                case GRID_SCALE:
                    root.setScale((float) args.getDouble(0), args.getBoolean(1));
                    break;
                case SCALE_GESTURE_BLOCK:
                    root.setScaleGestureBlock(args.getBoolean(0));
                    break;
                case GESTURE_BLOCK:
                    root.setGestureBlock(args.getBoolean(0));
                    break;
                case INIT_DATA:
                    root.setOptions(args.getString(0));
                    break;
                case POST_CELL_MESSAGE:
                    root.handleCommand(args.getMap(0));
                    break;
                case SCROLL_TO:
                    root.scrollToPosition(args.getMap(0));
                    break;
                // Ids not in the map are only logged.
                default:
                    IFLogger.info("no register command");
                    break;
            }
        } catch (Exception exception) {
            IFLogger.error("error in report command", exception);
        }
    }

    @Override
    public String getName() {
        // JavaScript must request the component by exactly this name.
        return "FCTReportView";
    }
}
