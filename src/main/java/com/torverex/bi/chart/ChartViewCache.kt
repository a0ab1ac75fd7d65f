/*
 * Keeps a shared pool of HtmlChartView instances so chart views can be reused instead of
 * recreated. In dev mode the pool is bypassed: views are always created fresh and destroyed on
 * release.
 */
package com.torverex.bi.chart

import android.content.Context
import com.facebook.react.bridge.ReadableMap
import com.torverex.base.util.AppState
import com.torverex.base.util.removeFromParent
import java.util.concurrent.ArrayBlockingQueue

/**
 * html 图表缓存
 */
object ChartViewCache {

    /**
     * Fixed capacity of ten, and offer returns false once it is full.
     */
    private val pool = ArrayBlockingQueue<HtmlChartView>(10)


    fun clearPool() {
        for (view in pool) {
            view.destroy()
        }
        pool.clear()
    }

    /**
     * 获取图表对象
     * 1. 如果缓存池有则从缓存池获取,否则新建对象
     * 2. 从缓存池获取的对象需要 detach
     */
    fun obtainView(context: Context): HtmlChartView {
        if (AppState.isDevMode()) {
            return HtmlChartView(context)
        }
        // poll does not block and returns null on an empty pool, which falls through to creating a
        // new view.
        var view = pool.poll()
        if (view != null) {
            view.detach()
        } else {
            view = HtmlChartView(context)
        }
        return view
    }

    /**
     * 预加载fctchat
     */
    fun preloadViews(context: Context, baseUrl: String, htmlSource: ReadableMap, count: Int = 5) {
        for (i in 0 until count) {
            val view = HtmlChartView(context)
            view.baseUrl = baseUrl
            view.htmlSource = htmlSource
            reset(view)
        }
    }

    /**
     * 释放图表对象
     * 1. 如果缓存池未满,则将其加入缓存池,防止重复加入
     * 2. 如果缓存池已满,则销毁对象
     */
    fun release(view: HtmlChartView) {
        if (AppState.isDevMode()) {
            view.destroy()
            return
        }
        // Without this check, a view released twice would sit in the queue twice and could be
        // handed to two callers.
        if (pool.contains(view)) {
            return
        }
        // Detached before pooling so that a later obtainView can attach it to a new parent.
        view.removeFromParent()
        if (!pool.offer(view)) {
            view.destroy()
        }
    }

    /**
     * 重置图表对象
     */
    fun reset(view: HtmlChartView) {
        view.load()
    }
}
