/*
 * Null-tolerant readers for React Native bridge maps and arrays, plus color and pixel helpers.
 * Each short reader calls its OrDefault partner with a fixed default of null, false, an empty
 * string or 0. Each OrDefault reader returns its default when the receiver is null or the key is
 * absent, and the map, string and array readers also return it when the stored value is null.
 * Integers are read as doubles and truncated.
 */
@file:JvmName("ReadableMapUtilsKt")

package com.torverex.base.util

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.PixelUtil

/**
 * A null map or a missing key gives the default. A null value stored under the key does too.
 */
fun ReadableMap?.getMap(key: String) =
    getMapOrDefault(key, null)

fun ReadableMap?.getMapOrDefault(key: String, default: ReadableMap? = null): ReadableMap? {
    var result: ReadableMap? = default
    if (this != null && this.hasKey(key)) {
        // Inside the null check the receiver is a non-null ReadableMap, so this.getMap resolves to
        // the interface's own member rather than this extension, and does not recurse.
        this.getMap(key)?.let {
            result = it
        }
    }
    return result
}

fun ReadableMap?.getBoolean(key: String) =
    getBooleanOrDefault(key, false)

fun ReadableMap?.getBooleanOrDefault(key: String, default: Boolean = false): Boolean {
    return if (this != null && this.hasKey(key)) this.getBoolean(key) else default
}

fun ReadableMap?.getString(key: String) =
    getStringOrDefault(key, "")

fun ReadableMap?.getStringOrDefault(key: String, default: String = ""): String {
    var result = default
    if (this != null && this.hasKey(key)) {
        this.getString(key)?.let {
            result = it
        }
    }
    return result
}

fun ReadableMap?.getDouble(key: String) =
    getDoubleOrDefault(key, 0)

fun ReadableMap?.getDoubleOrDefault(key: String, default: Number = 0.0): Double {
    return if (this != null && this.hasKey(key)) this.getDouble(key) else default.toDouble()
}

fun ReadableMap?.getInt(key: String) =
    getIntOrDefault(key, 0)

/**
 * Reads a double and truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
 */
fun ReadableMap?.getIntOrDefault(key: String, default: Int = 0) =
    if (this != null && this.hasKey(key)) this.getDouble(key)
        .toInt() else default

fun ReadableMap?.getArray(key: String) =
    getArrayOrDefault(key, null)

fun ReadableMap?.getArrayOrDefault(key: String, def: ReadableArray? = null): ReadableArray? {
    var def: ReadableArray? = def
    if (this != null && this.hasKey(key)) this.getArray(key)?.let {
        def = it
    }
    return def
}

/**
 * Only the upper bound is checked, so i must not be negative.
 */
fun ReadableArray?.getBooleanAt(i: Int, default: Boolean): Boolean =
    if (this != null && this.size() > i) this.getBoolean(i)
    else default

/**
 * Like getIntOrDefault, this truncates toward zero; an index at or past size() returns default.
 */
fun ReadableArray?.getIntAt(i: Int, default: Int = 0): Int =
    if (this != null && this.size() > i) this.getDouble(i)
        .toInt() else default

/**
 * A short array or a null element gives the default.
 */
fun ReadableArray?.getStringAt(i: Int, default: String = ""): String {
    var result = default
    if (this != null && this.size() > i) {
        this.getString(i)?.let {
            result = it
        }
    }
    return result
}

fun String?.parseColor(default: Int = 0): Int =
    ColorParser.parseOrDefault(this, default)

/**
 * Treats the number as density-independent pixels and converts it to physical pixels using the
 * device density.
 */
fun Number.toPixel(): Float =
    PixelUtil.toPixelFromDIP(toDouble())
