/*
 * Holds one integer constant, assigned once in a static initializer.
 */
package com.torverex.bi.table;

final public class TableItemIds {
  public static final int tableItemId;

  static {
    tableItemId = 2131230871;
  }
}
