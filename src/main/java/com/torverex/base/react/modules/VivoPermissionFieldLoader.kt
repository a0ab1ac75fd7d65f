/*
 * Finds Camera's declared mHasPermission field by reflection and makes it readable; any failure
 * silently yields null, which the lazy property in PermissionsModuleCompat then caches.
 */
package com.torverex.base.react.modules

import android.hardware.Camera
import java.lang.reflect.Field

internal class VivoPermissionFieldLoader private constructor() : () -> Field? {
    override fun invoke(): Field? {
        var f: Field? = null
        try {
            val declaredField = Camera::class.java.getDeclaredField("mHasPermission")
            declaredField?.isAccessible = true
            f = declaredField
        } catch (ignored: Throwable) {
            // field not available: leave it null
        }
        return f
    }

    companion object {
        val INSTANCE = VivoPermissionFieldLoader()
    }
}
