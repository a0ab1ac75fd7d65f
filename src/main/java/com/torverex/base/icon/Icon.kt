/*
 * Describes an icon either as a font glyph with size and color or as an image URI with dimensions.
 */
package com.torverex.base.icon

import com.torverex.base.util.parseColor

data class Icon(
    val font: String,
    val size: Int,
    val color: Int,
    val uri: String,
    val width: Int,
    val height: Int
) {

    /**
     * The color string is converted with parseColor, and the image fields are left empty.
     */
    constructor(font: String, size: Int, color: String) : this(font, size, color.parseColor(), "", 0, 0)

    constructor(uri: String, width: Int, height: Int) : this("", 0, 0, uri, width, height)

}
