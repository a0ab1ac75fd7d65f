/*
 * Lets JavaScript receive native crash traces and close the app. setHandlerForNativeException
 * turns each throwable into stack trace text with Log.getStackTraceString. It passes that text to
 * the JavaScript callback from two places: the context's handler for exceptions thrown in native
 * module calls, and the process-wide default uncaught handler, which then chains on to the one it
 * replaced. closeApp finishes the current activity and clears the React Native host on the UI
 * thread.
 */
package com.torverex.exceptionreporter

import android.util.Log
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.NativeModuleCallExceptionHandler
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.ReactApplication

class FCTExceptionReporter(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    @ReactMethod
    fun closeApp() {
        UiThreadUtil.runOnUiThread(object : Runnable {
            override fun run() {
                // currentActivity is read here and again below, and either read may be null; a
                // null read skips that step.
                currentActivity?.finish()
                try {
                    val c = currentActivity?.applicationContext
                    if (c is ReactApplication) {
                        c.reactNativeHost.clear();
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    @ReactMethod
    fun setHandlerForNativeException(handler: Callback) {
        // Each call replaces both handlers. The previous default uncaught handler is kept and
        // called after the callback.
        reactApplicationContext.setNativeModuleCallExceptionHandler(object : NativeModuleCallExceptionHandler {
            override fun handleException(e: Exception) {
                val localizedMessage = Log.getStackTraceString(e)
                handler.invoke(localizedMessage)
            }
        })

        // Captured before the swap. After a second call this is the first call's handler, so one
        // crash fires both callbacks, newest first.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(t: Thread, e: Throwable) {
                val localizedMessage = Log.getStackTraceString(e)
                try {
                    handler.invoke(localizedMessage)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                previousHandler?.uncaughtException(t, e)
            }
        })
    }

    override fun getName(): String {
        return "FCTExceptionReporter"
    }
}
