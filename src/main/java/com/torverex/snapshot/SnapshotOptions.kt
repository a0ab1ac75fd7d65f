package com.torverex.snapshot

import com.facebook.react.bridge.ReadableMap
import com.torverex.base.util.getBooleanOrDefault
import com.torverex.base.util.getDoubleOrDefault
import com.torverex.base.util.toDp

data class SnapshotOptions(val x: Int, val y: Int, val width: Int, val height: Int, val useRecord: Boolean) {

    companion object {
        /**
         * Each coordinate passes through toDp and then toInt, which truncates toward zero. For
         * example, 10.7 becomes 10.
         */
        fun fromMap(map: ReadableMap): SnapshotOptions {
            val x = map.getDoubleOrDefault("x").toDp().toInt()
            val y = map.getDoubleOrDefault("y").toDp().toInt()
            val width = map.getDoubleOrDefault("width").toDp().toInt()
            val height = map.getDoubleOrDefault("height").toDp().toInt()
            val useRecord = map.getBooleanOrDefault("useRecord")
            return SnapshotOptions(x, y, width, height, useRecord)
        }
    }
}
