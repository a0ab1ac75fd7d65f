/*
 * Immutable pair of a cell index and an action string, delivered to FileCellClickListener when a
 * grid cell is tapped.
 */
package com.torverex.report.file.view.cell;

public class CellClickEvent {
  private int position;
  private String action;

  public CellClickEvent(int position, String action) {
    this.position = position;
    this.action = action;
  }

  public int getPosition() {
    return position;
  }

  public String getAction() {
    return action;
  }
}
