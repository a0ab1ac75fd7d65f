/*
 * Exposes two React Native methods that turn maps sent from JavaScript into entries in
 * IconRegistry, one for font glyphs and one for image URIs. Both walk every key of the map and
 * read that key's array by position. Glyph entries become a one-character string plus size and
 * color. Image entries become a URI plus a width and height converted to pixels.
 */
package com.torverex.base.react.modules

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableMapKeySetIterator
import com.facebook.react.uimanager.PixelUtil
import com.torverex.base.icon.Icon
import com.torverex.base.util.IconRegistry
import com.torverex.base.util.getIntAt
import com.torverex.base.util.getStringAt

class FCTIconRegistry(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "FCTIconRegistry"
    }

    @ReactMethod
    fun registerGlyph(glyphMap: ReadableMap) {
        // Each key is an icon name mapped to an array of hex code, size and color.
        val iterator: ReadableMapKeySetIterator = glyphMap.keySetIterator()
        while (iterator.hasNextKey()) {
            val name = iterator.nextKey()
            val items = glyphMap.getArray(name)
            val code = items.getStringAt(0)
            val size = items.getIntAt(1)
            val color = items.getStringAt(2)
            // The glyph is given as a hexadecimal character code
            val idx: Int = code.toInt(16)
            // toInt(16) throws NumberFormatException on a code that is not hex, which stops the
            // loop and leaves later keys unregistered; for example "e900" gives 59648, and the
            // glyph becomes that one character.
            val glyph: String = idx.toChar().toString()
            IconRegistry.registerIcon(name, Icon(glyph, size, color))
        }
    }

    @ReactMethod
    fun registerIconMap(iconMap: ReadableMap) {
        val iterator = iconMap.keySetIterator()
        while (iterator.hasNextKey()) {
            val name = iterator.nextKey()
            val items = iconMap.getArray(name)
            val count = items!!.size()
            val uri = items.getString(0)
            // Width and height default to 0 when the array has only one or two entries.
            var width = 0
            if (count > 1) {
                // Sizes from JavaScript are in density-independent pixels and are stored as
                // physical pixels, truncated to Int: 24 at a density of 3 becomes 72.
                width = PixelUtil.toPixelFromDIP(items.getInt(1).toFloat()).toInt()
            }
            var height = 0
            if (count > 2) {
                height = PixelUtil.toPixelFromDIP(items.getInt(2).toFloat()).toInt()
            }
            IconRegistry.registerIcon(name, Icon(uri!!, width, height))
        }
    }
}
