/*
 * Exposes a React Native module that prefills FChartPool and HChartPool for a base URL sent from
 * JavaScript. initCache records the URL on the calling thread and then moves to the UI thread,
 * where it empties both pools if the URL changed and prefills each with five charts. hasInit
 * limits prefilling to once per URL, until onHostDestroy empties the pools and clears the flag.
 */
package com.torverex.chart

import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.ThemedReactContext

class FCTFRChartCacheModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext),
        LifecycleEventListener {
    private var baseUrl: String? = null
    private var hasInit = false

    override fun getName(): String {
        return "FCTFRChartCacheManager"
    }

    override fun onHostResume() {}

    override fun onHostPause() {}

    override fun onHostDestroy() {
        clearCache()
    }

    private fun clearCache() {
        hasInit = false
        FChartPool.destroyPooled()
        HChartPool.destroyPooled()
    }

    @ReactMethod
    fun initCache(cacheSettings: ReadableMap) {
        val newBaseUrl = cacheSettings.getString("baseUrl")
        // Compared before baseUrl is overwritten, and baseUrl starts null, so the first call
        // always counts as a change.
        val clearCache = baseUrl != newBaseUrl
        baseUrl = newBaseUrl
        UiThreadUtil.runOnUiThread {
            if (clearCache) {
                clearCache()
            }
            this@FCTFRChartCacheModule.initCache()
        }
    }

    override fun initialize() {
        super.initialize()
        reactApplicationContext.addLifecycleEventListener(this)
        // baseUrl is still null here unless initCache already ran, so in that case this returns
        // early.
        UiThreadUtil.runOnUiThread { this@FCTFRChartCacheModule.initCache() }
    }

    private fun initCache() {
        val baseUrl = baseUrl
        if (baseUrl == null || baseUrl.isBlank()) {
            return
        }
        if (hasInit) {
            return
        }
        hasInit = true

        // Throws when there is no current activity.
        val context = ThemedReactContext(reactApplicationContext, currentActivity!!)
        FChartPool.prefill(context, baseUrl)
        HChartPool.prefill(context, baseUrl)
    }

}
