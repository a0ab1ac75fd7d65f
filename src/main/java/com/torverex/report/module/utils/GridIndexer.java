/*
 * Maps a position inside a sub-grid to a flat index in a larger grid, shifting it by a row and
 * column offset. For example, with colStride 3, rowOffset 1, colOffset 2 and span 10, i=4 gives
 * row 2, column 3, index 23.
 */
package com.torverex.report.module.utils;

/**
 * 区间索引
 */

public class GridIndexer {
    private int rowStride;
    private int colStride;
    private int rowOffset;
    private int colOffset;

    public GridIndexer(int rowOffset, int colOffset, int rowStride, int colStride) {
        this.rowOffset = rowOffset;
        this.colOffset = colOffset;
        this.rowStride = rowStride;
        this.colStride = colStride;
    }

    public int shiftColumn(int i) {
        return i + colOffset;
    }

    public int toIndex(int i, int span) {
        // colStride is the sub-grid's width and must be non-zero; span is the full grid's width.
        int row = i / colStride + rowOffset;
        int col = i % colStride + colOffset;
        return row * span + col;
    }

    public int shiftRow(int i) {
        return i + rowOffset;
    }
}
