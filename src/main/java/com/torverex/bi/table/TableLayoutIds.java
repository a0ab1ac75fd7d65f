/*
 * Holds three integer constants, for the row, header and footer layouts, each assigned once in a
 * static initializer.
 */
package com.torverex.bi.table;

final public class TableLayoutIds {
  public static final int tableRowLayoutId;

  public static final int tableHeaderLayoutId;

  public static final int tableFooterLayoutId;

  static {
    tableRowLayoutId = 2131427379;
    tableHeaderLayoutId = 2131427380;
    tableFooterLayoutId = 2131427381;
  }
}
