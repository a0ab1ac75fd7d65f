/*
 * Holds one fixed integer constant named singleId for report code.
 */
package com.torverex.report;

public final class ReportResourceIdsC {

  public static final int singleId = 2131624073;
}
