/*
 * Receives the chart page location from React Native and preloads chart views into ChartViewCache
 * on the UI thread. The last baseUrl and htmlSource are remembered. A call with different values
 * clears the pool and the hasInit flag before preloading again. Host destroy also clears both, so
 * the next initCache preloads anew.
 */
package com.torverex.bi.chart

import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.ThemedReactContext

class FCTBIChartCacheModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), LifecycleEventListener {

    private var baseUrl: String? = null
    private var htmlSource: ReadableMap? = null
    private var hasInit = false

    private fun clearCache() {
        hasInit = false
        ChartViewCache.clearPool()
    }

    @ReactMethod
    fun initCache(baseUrl: String, htmlSource: ReadableMap?) {
        // Compared before the fields are overwritten. An unchanged call therefore keeps the
        // existing pool and, through hasInit, skips a second preload.
        val sameCache = this.baseUrl == baseUrl && this.htmlSource == htmlSource
        this.baseUrl = baseUrl
        this.htmlSource = htmlSource
        // Runs on the UI thread because clearing destroys views and preloading creates them.
        UiThreadUtil.runOnUiThread {
            if (!sameCache) {
                clearCache()
            }
            initCache()
        }
    }

    override fun initialize() {
        super.initialize()

        reactApplicationContext.addLifecycleEventListener(this)
    }

    override fun getName(): String {
        return "FCTBIChartCacheManager"
    }

    override fun onHostResume() {
    }

    override fun onHostPause() {
    }

    override fun onHostDestroy() {
        clearCache()
    }

    private fun initCache() {
        val baseUrl = this.baseUrl
        val htmlSource = this.htmlSource
        if (baseUrl.isNullOrBlank() || htmlSource == null) {
            return
        }
        // Only the first successful call after a clear preloads.
        if (hasInit) return
        hasInit = true
        // Throws when no activity is attached at the time the UI task runs.
        val activity = currentActivity!!
        val context = ThemedReactContext(reactApplicationContext, activity)
        ChartViewCache.preloadViews(context, baseUrl, htmlSource)
    }
}
