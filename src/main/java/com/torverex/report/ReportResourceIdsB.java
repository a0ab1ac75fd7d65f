/*
 * Fixed integer constants for report code; report_table_view mirrors the generated layout id.
 */
package com.torverex.report;

public final class ReportResourceIdsB {

  public static final int firstId = 2131427382;

  public static final int secondId = 2131427384;

  public static final int thirdId = 2131427386;

  public static final int report_table_view = R.layout.report_table_view;
}
