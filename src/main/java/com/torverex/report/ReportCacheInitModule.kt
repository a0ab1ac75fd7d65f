/*
 * A native module that fills the shared ViewPoolCache once an activity is available and empties it
 * when the host is destroyed. initialize registers the lifecycle callbacks and tries a fill on the
 * UI thread. If no activity exists yet, hasInit stays false and onHostResume tries again.
 */
package com.torverex.report

import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.ThemedReactContext
import com.torverex.report.module.utils.ViewPoolCache

class ReportCacheInitModule(reactContext:ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), LifecycleEventListener {

    /**
     * True from the start of a prefill until clearCache runs, so onHostResume does not refill the
     * pool on every resume.
     */
    private var hasInit = false

    override fun getName(): String {
        return "ReportCacheInitModule"
    }

    private fun initCache () {
        if (hasInit) {
            return;
        }
        val activity = currentActivity ?: return
        hasInit = true
        val ctx = ThemedReactContext(reactApplicationContext, activity)
        ViewPoolCache.prefill(ctx)
    }

    private fun clearCache() {
        hasInit = false
        ViewPoolCache.clear()
    }

    override fun initialize() {
        super.initialize()
        reactApplicationContext.addLifecycleEventListener(this)
        UiThreadUtil.runOnUiThread {
            initCache()
        }
    }

    override fun onHostResume() {
        initCache()
    }

    override fun onHostPause() {

    }

    override fun onHostDestroy() {
        clearCache()
    }
}
