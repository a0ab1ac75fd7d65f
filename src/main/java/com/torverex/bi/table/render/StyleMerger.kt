/*
 * Fills a Style's unset fields from a fallback Style, converts its padding from dp to pixels, and
 * builds its Border. A number counts as unset when it is zero or less, and a string when it is
 * null or blank. Otherwise the receiver's own value is kept. The receiver is changed in place,
 * including its padding object, so a Style must be merged only once.
 */
package com.torverex.bi.table.render

import com.facebook.react.uimanager.PixelUtil
import com.torverex.bi.table.bean.Border
import com.torverex.bi.table.bean.Style

private fun dpToPx(dp: Float): Float = PixelUtil.toPixelFromDIP(dp)

private fun dpToPxInt(dp: Int): Int = PixelUtil.toPixelFromDIP(dp.toFloat()).toInt()

fun Style.mergeStyle(style: Style) {


    textColor = stringOrDefault(textColor, style.textColor)
    background = stringOrDefault(background, style.background)
    textAlign = stringOrDefault(textAlign, style.textAlign)
    // Falls back to 13 when both sizes are unset. The text size is not converted to pixels here.
    textSize = floatOrDefault(floatOrDefault(textSize, style.textSize), 13F)
    // Example: paddingLeft 0 with a fallback of 8 takes 8 dp, which becomes 16 px at a density of
    // 2.
    paddingLeft = dpToPxInt(intOrDefault(paddingLeft, style.paddingLeft))
    paddingTop = dpToPxInt(intOrDefault(paddingTop, style.paddingTop))
    paddingRight = dpToPxInt(intOrDefault(paddingRight, style.paddingRight))
    paddingBottom = dpToPxInt(intOrDefault(paddingBottom, style.paddingBottom))
    leftIcon = stringOrDefault(leftIcon, style.leftIcon)
    leftIconColor = stringOrDefault(leftIconColor, style.leftIconColor)
    rightIcon = stringOrDefault(rightIcon, style.rightIcon)
    rightIconColor = stringOrDefault(rightIconColor, style.rightIconColor)
    borderWidth = floatOrDefault(borderWidth, style.borderWidth)
    borderStyle = stringOrDefault(borderStyle, style.borderStyle)
    borderColor = stringOrDefault(borderColor, style.borderColor)


    // The padding object is changed in place, not copied, so any Style sharing it would see it
    // converted again.
    padding = padding?.let {
        it.left = dpToPxInt(it.left)
        it.top = dpToPxInt(it.top)
        it.right = dpToPxInt(it.right)
        it.bottom = dpToPxInt(it.bottom)
        it
    }

    // Only the Border gets the width in pixels. The style's borderWidth field stays in dp, and an
    // unparseable color becomes 0.
    border = Border(dpToPx(borderWidth), borderStyle, parseIntOrDefault(borderColor))
}

/**
 * Example: 0f or -2f with a default of 13f gives 13f, while 4f stays 4f.
 */
fun floatOrDefault(value: Float, default: Float): Float {
    return if (value > 0) value else default
}

fun intOrDefault(value: Int, default: Int): Int {
    return if (value > 0) value else default
}


fun stringOrDefault(value: String?, default: String?): String? {
    return if (value.isNullOrBlank()) default else value
}
