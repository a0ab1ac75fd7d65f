/*
 * Runs a block on React's native modules queue thread inside a GuardedRunnable, so exceptions go
 * to the context's exception handler.
 */
package com.torverex.base.util

import com.facebook.react.bridge.GuardedRunnable
import com.facebook.react.bridge.ReactContext

fun ReactContext.runOnNativeThread(runnable: () -> Unit) =
    runOnNativeModulesQueueThread(object : GuardedRunnable(this) {
        override fun runGuarded() {
            runnable()
        }
    })
