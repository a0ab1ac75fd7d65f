package com.torverex.snapshot

import com.facebook.react.bridge.ReadableMap
import com.torverex.base.util.getBooleanOrDefault
import com.torverex.base.util.getDoubleOrDefault
import com.torverex.base.util.toPixel

data class SnapshotOptions(val x: Int, val y: Int, val width: Int, val height: Int, val useRecord: Boolean) {

    /**
     * The pixel height of the captured region, which the result reports (in dp) as its height.
     */
    val scale: Float
        get() = height.toFloat()

    companion object {
        /**
         * Each coordinate passes through toPixel and then toInt, which truncates toward zero. For
         * example, 10.7 becomes 10.
         */
        fun fromMap(map: ReadableMap): SnapshotOptions {
            val x = map.getDoubleOrDefault("x").toPixel().toInt()
            val y = map.getDoubleOrDefault("y").toPixel().toInt()
            val width = map.getDoubleOrDefault("width").toPixel().toInt()
            val height = map.getDoubleOrDefault("height").toPixel().toInt()
            val useRecord = map.getBooleanOrDefault("useRecord")
            return SnapshotOptions(x, y, width, height, useRecord)
        }
    }
}
