/*
 * Works out once which vendor ROM the device runs by reading vendor-specific system properties
 * through reflection on android.os.SystemProperties. If no property matches, it checks whether the
 * manufacturer is OnePlus. The result is cached in romType, and the boolean properties only
 * compare against it. The class and method lookups are lazy and are first resolved during
 * detection.
 */
package com.torverex.base.util

import android.annotation.SuppressLint
import android.os.Build
import com.torverex.base.IFLogger
import java.lang.reflect.Method

@SuppressLint("PrivateApi")
object RomDetector {

    private val systemPropertiesClassLazy = lazy { Class.forName("android.os.SystemProperties") }
    private val systemPropertiesGetLazy = lazy {
        getSystemPropertiesClass().getDeclaredMethod("get", String::class.java, String::class.java)
    }

    /**
     * Must stay below the two lazy fields, because detectRom runs during object initialization and
     * reads them.
     */
    private val romType = detectRom()

    // True if the system property is set to a non-blank value.
    private fun hasSystemProperty(key: String): Boolean {
        // Calls the static get(key, default), so the receiver argument is ignored; a null result
        // fails the comparison with true and counts as unset.
        return getSystemPropertiesGetMethod().invoke(getSystemPropertiesClass(), key, "")?.toString()?.let {
            !it.isBlank()
        } == true
    }

    private fun detectRom(): RomType {
        try {
            // The checks run in order and the first match wins, so a device that sets both the
            // MIUI and the EMUI property reports MIUI.
            when {
                hasSystemProperty("ro.miui.ui.version.name") -> {
                    return RomType.MIUI
                }
                hasSystemProperty("ro.build.version.emui") -> {
                    return RomType.EMUI
                }
                hasSystemProperty("ro.build.version.opporom") -> {
                    return RomType.OPPO
                }
                hasSystemProperty("ro.vivo.os.version") -> {
                    return RomType.VIVO
                }
                hasSystemProperty("ro.smartisan.version") -> {
                    return RomType.SMARTISAN
                }
                // Any one of the three Flyme properties is enough.
                hasSystemProperty("persist.sys.use.flyme.icon") ||
                        hasSystemProperty("ro.meizu.setupwizard.flyme") ||
                        hasSystemProperty("ro.flyme.published") -> {
                    return RomType.FLYME
                }
                // Reached only when no vendor property matched.
                StringUtils.isEqual(Build.MANUFACTURER, "OnePlus") -> {
                    return RomType.H2OS
                }
                else -> return RomType.UNKNOWN
            }
        } catch (e: Exception) {
            // A failure in the class lookup, the method lookup or the call ends here and gives
            // UNKNOWN instead of failing object initialization.
            IFLogger.error("error in detect rom info", e)
            return RomType.UNKNOWN
        }
    }

    val isMiui get() = romType == RomType.MIUI
    val isEmui get() = romType == RomType.EMUI
    val isOppo get() = romType == RomType.OPPO
    val isVivo get() = romType == RomType.VIVO

    private fun getSystemPropertiesClass(): Class<*> {
        return systemPropertiesClassLazy.value
    }

    private fun getSystemPropertiesGetMethod(): Method {
        return systemPropertiesGetLazy.value
    }

}
