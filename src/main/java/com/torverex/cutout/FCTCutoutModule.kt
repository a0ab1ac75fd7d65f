/*
 * Publishes the hasCutout flag to JavaScript as a module constant and gives CutoutHelper the React
 * context it reads from.
 */
package com.torverex.cutout

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class FCTCutoutModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "FCTAndroidCutout"
    }

    init {
        // Must run before any CutoutHelper call, since reactContext is lateinit.
        CutoutHelper.reactContext = reactContext
    }

    override fun getConstants(): MutableMap<String, Any>? {
        return mutableMapOf<String, Any>().apply {
            put("hasCutout", CutoutHelper.hasCutout)
        }
    }
}
