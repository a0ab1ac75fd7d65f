package com.torverex.chart

import android.content.Context

/**
 * Singleton ChartPool whose createChart builds a new ChartView on the given context.
 */
object HChartPool : ChartPool<ChartView>() {
    override fun createChart(context: Context): ChartView {
        return ChartView(context)
    }
}
