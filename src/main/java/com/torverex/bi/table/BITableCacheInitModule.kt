/*
 * Fills the shared CellViewPool with cell views once an activity exists, and empties it when the
 * host is destroyed. hasInit keeps the fill to one run per lifecycle. initialize attempts it on
 * the UI thread, and onHostResume tries again if no activity was attached then. clearCache resets
 * the flag, so the next resume fills the pool again.
 */
package com.torverex.bi.table

import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.ThemedReactContext
import com.torverex.bi.table.render.CellViewPool

class BITableCacheInitModule constructor(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), LifecycleEventListener {

    private var hasInit: Boolean = false

    override fun initialize() {
        super.initialize()
        //注册生命周期回调
        reactApplicationContext.addLifecycleEventListener(this)
        UiThreadUtil.runOnUiThread(Runnable {
            initCache()
        })
    }

    override fun getName(): String {
        return "BITableCacheInitModule"
    }

    override fun onHostResume() {
        initCache()
    }

    override fun onHostPause() {

    }

    override fun onHostDestroy() {
        clearCache()
    }

    /**
     * 清除缓存
     */
    private fun clearCache() {
        hasInit = false
        CellViewPool.clear()
    }

    /**
     * 初始化缓存
     */
    private fun initCache() {
        //初始化
        if (!hasInit) {
            currentActivity?.run {
                // The flag is set only when an activity is present, so a failed attempt can be
                // repeated on a later resume.
                hasInit = true
                // The context wraps the current activity, so prefilled views are inflated with
                // that activity's theme.
                val context = ThemedReactContext(reactApplicationContext, this)
                //预填充View缓存
                CellViewPool.prefillPool(context)
            }
        }
    }
}
