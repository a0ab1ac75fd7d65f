/*
 * Loads chart views' HTML content on the main thread, a few at a time. trackChart pushes a weak
 * reference through the emitter captured when init subscribes to a buffered Flowable. The
 * subscriber never requests items on its own: cancelTimers asks for three more once on
 * subscription, again 500 ms after the latest load, or at once when a chart is gone or destroyed.
 */
package com.torverex.chart

import io.reactivex.Observable
import io.reactivex.BackpressureStrategy
import io.reactivex.Emitter
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

object ChartCacheScheduler {
    /**
     * Set in onSubscribe; calling request on it is the only way queued charts get delivered.
     */
    private var timerSubscription: Subscription? = null
    private var chartSubject: Emitter<WeakReference<BaseChartView>>? = null
    private var refreshSubscription: Disposable? = null

    init {
        Flowable.create<WeakReference<BaseChartView>>({ emitter -> chartSubject = emitter }, BackpressureStrategy.BUFFER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { weakChart ->
                    val chart = weakChart.get()
                    if (chart != null && !chart.isDestroyed()) {
                        chart.loadHtmlContent()
                        // Each new load restarts the wait, so charts loaded at 0 and 300 ms lead
                        // to the next request at 800 ms.
                        refreshSubscription?.dispose()
                        refreshSubscription = Observable.timer(500, TimeUnit.MILLISECONDS)
                                .subscribe({ _ ->
                                    cancelTimers()
                                })
                    } else {
                        cancelTimers()
                    }
                }, Consumer { _ -> }, Action { }, Consumer { subscription ->
                    timerSubscription = subscription
                    cancelTimers()
                })
    }

    fun cancelTimers() {
        refreshSubscription?.dispose()
        refreshSubscription = null
        timerSubscription?.request(3L)
    }

    fun trackChart(chart: BaseChartView) {
        chartSubject?.onNext(WeakReference(chart))
    }

}
