/*
 * Holds one fixed integer constant named resourceId for report code.
 */
package com.torverex.report;

public final class ReportResourceIdsA {

  public static final int resourceId = 2131034265;
}
