/*
 * Mutable holder for a grid's rows, columns and square cell size in pixels. It defaults to 1 by 2
 * with MAX_CELL_SIZE, which the single layout uses as its size cap.
 */
package com.torverex.report.file.view.cell;

public class GridSize {
  private int rowCount = 1;
  private int columnCount = 2;
  private int size = FileCell.MAX_CELL_SIZE;

  public int getColumnCount() {
    return columnCount;
  }

  public int getRowCount() {
    return rowCount;
  }

  public int getSize() {
    return size;
  }

  public void setColumnCount(int columnCount) {
    this.columnCount = columnCount;
  }

  public void setRowCount(int rowCount) {
    this.rowCount = rowCount;
  }

  public void setSize(int size) {
    this.size = size;
  }
}
