/*
 * Receives a named chart message with optional data and data type.
 */
package com.torverex.bi.chart

interface ChartEventCallback {
    fun onChartEvent(chartName: String, chartData: String?, chartType: String?)
}
