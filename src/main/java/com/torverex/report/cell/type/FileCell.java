/*
 * Shows a cell's attachments in a GridFileView and sends taps on its items across the React
 * bridge. bindData sets the dark flag, then bindContent applies the selected images and multi-file
 * flag ahead of the shared state. Clicks come from the view's own listener; handleTapAt does
 * nothing. The listener reads the CellData stored as a tag on the container and sends its column
 * and row with the action and index.
 */
package com.torverex.report.cell.type;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.torverex.report.ResourceIds;
import com.torverex.report.border.model.CellData;
import com.torverex.report.file.view.FileSelectorLayout;
import com.torverex.report.file.view.cell.CellClickEvent;
import com.torverex.report.file.view.cell.GridFileView;

public class FileCell extends ChoiceCell {

    public FileCell(ViewGroup container) {
        super(container);
    }

    @Override
    public void bindData(CellData cell) {
        super.bindData(cell);
        getView().setDark(getCellValue(cell).isDark());
        bindContent(cell);
    }

    /**
     * getContentView and getView return the same view, typed here as GridFileView.
     */
    @Override
    public FileSelectorLayout getContentView() {
        return getView();
    }

    @Override
    protected void bindExtra(CellData cell){
        GridFileView view = getView();
        view.setSelectedImages(getCellValue(cell).getSelectedImages());
        view.setIsMultiFile(getCellValue(cell).isMultiFile());
    }

    @Override
    public void handleTapAt(float x, float y, float width, float height) {

    }

    @Override
    public GridFileView getView() {
        return (GridFileView) super.getContentView();
    }

    @Override
    public GridFileView createContentView(Context context){
        GridFileView gridFileView = new GridFileView(context);
        gridFileView.setFileCellClickListener(new FileSelectorLayout.FileCellClickListener(){
            @Override
            public void onCellClick(CellClickEvent event) {
                // The cell is read from the container tag at click time, so the event reports
                // whichever cell is bound when the click happens.
                CellData cell = (CellData)container.getTag(ResourceIds.cellDataTag);
                WritableMap params = createClickParams(cell, event);
                sendCellMessage(params);
            }
        });
        return gridFileView;
    }

    /**
     * Example: tapping item 2 in the cell at column 3, row 5 gives column 3, row 5 and data with
     * that event's action and index 2.
     */
    protected WritableMap createClickParams(CellData cell, CellClickEvent event){
        WritableMap params = Arguments.createMap();
        WritableMap data = Arguments.createMap();
        data.putString("event", event.getAction());
        data.putInt("index", event.getPosition());
        params.putInt("column", cell.getColumn());
        params.putInt("row", cell.getRow());
        params.putMap("data", data);
        return params;
    }

}
