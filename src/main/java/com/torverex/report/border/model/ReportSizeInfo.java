package com.torverex.report.border.model;

import com.torverex.base.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The size of a report grid: row and column counts, frozen rows and columns, and the height of
 * each row and width of each column in pixels. Two size infos with the same values are equal.
 */
public class ReportSizeInfo {
    private int colCount;
    private int rowCount;
    private int frozenCol;
    private int frozenRow;
    private List<Integer> colWidth = new ArrayList<>();
    private List<Integer> rowHeight = new ArrayList<>();

    public int getColCount() {
        return colCount;
    }

    /**
     * Same as getColCount.
     */
    public int getColumnCount() {
        return colCount;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * The number of columns the grid data must have: the column count.
     */
    public int getColSize() {
        return colCount;
    }

    /**
     * The number of rows the grid data must have: the row count.
     */
    public int getRowSize() {
        return rowCount;
    }

    public int getFrozenColumnCount() {
        return frozenCol;
    }

    public void setFrozenCol(int frozenCol) {
        this.frozenCol = frozenCol;
    }

    public int getFrozenRowCount() {
        return frozenRow;
    }

    public void setFrozenRow(int frozenRow) {
        this.frozenRow = frozenRow;
    }

    public List<Integer> getColWidth() {
        return colWidth;
    }

    public void setColWidth(List<Integer> colWidth) {
        this.colWidth = colWidth;
    }

    /**
     * Same as setColWidth.
     */
    public void setColWidths(List<Integer> colWidths) {
        this.colWidth = colWidths;
    }

    /**
     * Same as getColWidth.
     */
    public List<Integer> getColumnWidths() {
        return colWidth;
    }

    /**
     * Same as getColWidth.
     */
    public List<Integer> getColumnSizes() {
        return colWidth;
    }

    public List<Integer> getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(List<Integer> rowHeight) {
        this.rowHeight = rowHeight;
    }

    /**
     * Same as setRowHeight.
     */
    public void setRowHeights(List<Integer> rowHeights) {
        this.rowHeight = rowHeights;
    }

    /**
     * Same as getRowHeight.
     */
    public List<Integer> getRowHeights() {
        return rowHeight;
    }

    /**
     * Same as getRowHeight.
     */
    public List<Integer> getRowSizes() {
        return rowHeight;
    }

    /**
     * Widths of 0 for the columns past the end of colWidth, up to the column count. Empty when
     * colWidth covers every column.
     */
    public List<Integer> getExtraColWidth() {
        return Collections.nCopies(Math.max(0, colCount - colWidth.size()), 0);
    }

    /**
     * Heights of 0 for the rows past the end of rowHeight, up to the row count.
     */
    public List<Integer> getExtraRowHeight() {
        return Collections.nCopies(Math.max(0, rowCount - rowHeight.size()), 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReportSizeInfo)) {
            return false;
        }
        ReportSizeInfo other = (ReportSizeInfo) o;
        return colCount == other.colCount && rowCount == other.rowCount
                && frozenCol == other.frozenCol && frozenRow == other.frozenRow
                && ObjectUtils.equalsNullSafe(colWidth, other.colWidth)
                && ObjectUtils.equalsNullSafe(rowHeight, other.rowHeight);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(colCount, rowCount, frozenCol, frozenRow, colWidth, rowHeight);
    }
}
