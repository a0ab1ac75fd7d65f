/*
 * Keeps up to ten idle chart views of one type for reuse, and each subclass supplies createChart.
 * obtain hands out a queued chart after reset, or a new one when the queue is empty or in dev
 * mode. recycle detaches a chart and queues it, but destroys it in dev mode or when ten are
 * already queued.
 */
package com.torverex.chart

import android.content.Context
import com.torverex.base.util.AppState
import com.torverex.base.util.removeFromParent
import java.util.concurrent.ArrayBlockingQueue

abstract class ChartPool<T : BaseChartView> {
    private val pool: ArrayBlockingQueue<T> = ArrayBlockingQueue(10)
    private val charts: MutableList<T> = mutableListOf()

    abstract fun createChart(context: Context): T

    fun prefill(context: Context, baseUrl: String, times: Int = 5) {
        for (i in 0 until times) {
            val chart = createChart(context)
            chart.setBaseServer(baseUrl)
            prepareChart(chart)
        }
    }

    fun destroyPooled() {
        val iterator = pool.iterator()
        while (iterator.hasNext()) {
            val chart = iterator.next()
            chart.destroy()
        }
        // Clearing only after destroying keeps obtain from handing out a destroyed view.
        pool.clear()
    }

    fun obtain(context: Context): T {
        if (AppState.isDevMode()) {
            return createChart(context)
        } else {
            val chart = pool.poll()
            if (chart != null) {
                chart.reset()
                return chart
            } else {
                return createChart(context)
            }
        }
    }

    fun recycle(chart: T) {
        if (AppState.isDevMode()) {
            chart.destroy()
        } else {
            // Skips a chart that is already queued, so one view is never handed out twice.
            if (pool.contains(chart)) {
                return
            }
            chart.removeFromParent()
            if (!pool.offer(chart)) {
                chart.destroy()
            }
        }
    }

    fun prepareChart(chart: T) {
        chart.reload()
    }
}
