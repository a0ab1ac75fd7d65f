/*
 * Keeps one KeyboardHeightWatcher on the current activity's decor view and drives it from host
 * lifecycle events. The watcher is created lazily and registered on resume, and unregistered on
 * pause. On destroy it is dropped, so the next resume builds a new one for whichever activity is
 * current then.
 */
package com.torverex.base.react.modules

import android.app.Activity
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.module.annotations.ReactModule
import com.torverex.base.keyboard.KeyboardHeightWatcher

@ReactModule(name = KeyboardModule.TAG)
class KeyboardModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext),
    LifecycleEventListener {

    companion object {
        const val TAG = "KeyboardStateScanner"
    }

    init {
        reactContext.addLifecycleEventListener(this)
    }

    private var keyboardStateScanner: KeyboardHeightWatcher? = null

    private fun initKeyboardScanner(activity: Activity) {
        // A watcher that already exists is reused across pause and resume, so it keeps watching
        // the decor view it was built with.
        if (keyboardStateScanner == null) {
            keyboardStateScanner = KeyboardHeightWatcher(activity.window.decorView)
        }
    }

    override fun getName(): String {
        return TAG
    }

    override fun onHostDestroy() {
        keyboardStateScanner = null
    }

    override fun onHostPause() {
        keyboardStateScanner?.unregister()
    }

    override fun onHostResume() {
        // currentActivity!! throws if the host resumes without an attached activity.
        initKeyboardScanner(currentActivity!!)
        keyboardStateScanner?.register()
    }
}
