package com.torverex.report.border.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed report grid: its cells row by row, and its size info (null while the size info does
 * not match the cells).
 */
public class ReportGrid {
    private List<List<CellData>> data = new ArrayList<>();
    private ReportSizeInfo sizeInfo;

    public List<List<CellData>> getData() {
        return data;
    }

    /**
     * Same as getData.
     */
    public List<List<CellData>> getRows() {
        return data;
    }

    public List<CellData> getRow(int row) {
        return data.get(row);
    }

    /**
     * Returns null when row or col lies outside the grid.
     */
    public CellData getCell(int row, int col) {
        if (row < 0 || row >= data.size()) {
            return null;
        }
        List<CellData> cells = data.get(row);
        if (col < 0 || col >= cells.size()) {
            return null;
        }
        return cells.get(col);
    }

    /**
     * Looks a cell up by its flat index, row * column count + col, the column count being the
     * length of the first row.
     */
    public CellData getCell(int index) {
        if (data.isEmpty() || data.get(0).isEmpty()) {
            return null;
        }
        int colCount = data.get(0).size();
        return getCell(index / colCount, index % colCount);
    }

    public ReportSizeInfo getSizeInfo() {
        return sizeInfo;
    }

    /**
     * Same as getSizeInfo.
     */
    public ReportSizeInfo getMetrics() {
        return sizeInfo;
    }

    public void setSizeInfo(ReportSizeInfo sizeInfo) {
        this.sizeInfo = sizeInfo;
    }
}
