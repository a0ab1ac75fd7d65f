/*
 * Makes a TextView show an icon. It sets IconRegistry's typeface, then shows the matching icon's
 * size, color and glyph, or empty text when nothing matches.
 */
package com.torverex.bi.table.render

import android.widget.TextView
import com.torverex.base.util.IconRegistry

fun TextView.applyStyle(s: String?) {
    val iconFontRegistry = IconRegistry
    typeface = iconFontRegistry.getTypeface(context)

    val icon = iconFontRegistry.getIcon(s)

    // The typeface is already set even when no icon is found.
    if (icon == null) {
        text = ""
        return
    }
    textSize = icon.size.toFloat()
    setTextColor(icon.color)
    text = icon.font
}
