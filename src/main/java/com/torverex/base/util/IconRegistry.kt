/*
 * Holds a process-wide map from names to Icon objects and one Ionicons typeface loaded from the
 * app assets.
 */
package com.torverex.base.util

import android.content.Context
import android.graphics.Typeface
import com.torverex.base.icon.Icon

object IconRegistry {

    private val icons = mutableMapOf<String, Icon>()
    private lateinit var typeface: Typeface

    fun registerIcon(name: String, icon: Icon) {
        // Registering under an existing name replaces the earlier icon.
        icons[name] = icon
    }

    /**
     * Null or blank names return null without a lookup.
     */
    fun getIcon(name: String?): Icon? =
        if (name.isNullOrBlank()) null else icons[name]

    fun getTypeface(context: Context): Typeface {
        // Loads the font on the first call only, so later calls ignore their context.
        if (!::typeface.isInitialized) {
            typeface = Typeface.createFromAsset(context.assets, "fonts/Ionicons.ttf")
        }
        return typeface
    }

}
