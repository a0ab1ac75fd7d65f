/*
 * Two styling helpers: one hands string-to-int parsing with a fallback to ColorParser, and one
 * maps an alignment name to Gravity flags.
 */
package com.torverex.bi.table.render

import android.view.Gravity
import com.torverex.base.util.ColorParser

fun parseIntOrDefault(s: String?, i: Int = 0): Int {
    return ColorParser.parseOrDefault(s, i)
}

/**
 * Only exactly "center" and "right" match; null and any other value give start, vertically
 * centered.
 */
fun alignmentToGravity(align: String?): Int {
    return when (align) {
        "center" -> Gravity.CENTER
        "right" -> Gravity.END or Gravity.CENTER_VERTICAL
        else -> Gravity.START or Gravity.CENTER_VERTICAL
    }
}
