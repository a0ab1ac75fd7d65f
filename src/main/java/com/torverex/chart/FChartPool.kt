package com.torverex.chart

import android.content.Context

/**
 * Singleton ChartPool whose createChart builds a new ChartWebView on the given context.
 */
object FChartPool : ChartPool<ChartWebView>() {
    override fun createChart(context: Context): ChartWebView {
        return ChartWebView(context)
    }
}
