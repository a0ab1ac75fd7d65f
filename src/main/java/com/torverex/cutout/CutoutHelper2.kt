/*
 * Finds display notches and writes their sizes into a Rect the caller passes in, for an Activity.
 * Each public function only forwards to a private one. Detection reads a system class or property
 * by reflection, or checks a package manager feature, and gives false when that read fails. Inset
 * functions either set one side of the Rect, picked by display rotation, or copy all four safe
 * insets from the platform DisplayCutout; the Rect is changed in place and unwritten sides keep
 * earlier values.
 */
package com.torverex.cutout

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.Surface
import com.torverex.base.IFLogger

object CutoutHelper2 {

    fun applyRotationInset(activity: Activity, inset: Int, rect: Rect) {
        setInsetByRotation(activity, inset, rect)
    }

    fun applyHuaweiInset(activity: Activity, rect: Rect) {
        applyHuaweiNotchInset(activity, rect)
    }

    fun applyOppoInset(activity: Activity, rect: Rect) {
        applyOppoNotchInset(activity, rect)
    }

    fun applyDisplayCutoutInsets(activity: Activity, rect: Rect) {
        applyDisplayCutoutInsetsImpl(activity, rect)
    }

    fun isHuaweiNotch(context: Context): Boolean {
        return queryHuaweiNotch(context)
    }

    fun isOppoNotch(activity: Activity): Boolean {
        return queryOppoNotch(activity)
    }

    fun isFtNotch(context: Context): Boolean {
        return queryFtNotch(context)
    }

    fun isMiuiNotch(context: Context): Boolean {
        return queryMiuiNotch(context)
    }

    /**
     *  根据屏幕旋转方向将刘海尺寸应用到对应的边
     */
    private fun setInsetByRotation(activity: Activity, inset: Int, rect: Rect) {
        val rotation = activity.windowManager.defaultDisplay.rotation
        // Only one side is written and the rest keep their values: an inset of 80 at ROTATION_90
        // sets rect.left to 80 and leaves top unchanged. A rotation outside these four constants
        // writes nothing.
        when (rotation) {
            Surface.ROTATION_0 ->
                rect.top = inset
            Surface.ROTATION_90 ->
                rect.left = inset
            Surface.ROTATION_180 ->
                rect.bottom = inset
            Surface.ROTATION_270 ->
                rect.right = inset
        }
    }

    private fun getHuaweiNotchSize(activity: Activity): IntArray {
        // Stays [0, 0] when the class or method is missing or the call fails, so callers then
        // apply a zero inset.
        var ret = intArrayOf(0, 0)
        try {
            val classLoader = activity.classLoader
            val clazz = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val method = clazz.getMethod("getNotchSize")
            // Called as a static method; for statics the receiver argument to invoke is ignored.
            ret = method.invoke(clazz) as IntArray
        } catch (e: Exception) {
            IFLogger.error("test", "getNotchSize Exception")
        }
        return ret
    }

    private fun applyHuaweiNotchInset(activity: Activity, rect: Rect) {
        if (queryHuaweiNotch(activity)) {
            val notchSize = getHuaweiNotchSize(activity)
            // Element 1 of the returned array becomes the inset on the side picked by rotation.
            setInsetByRotation(activity, notchSize[1], rect)
        }
    }

    private fun applyOppoNotchInset(activity: Activity, rect: Rect) {
        if (queryOppoNotch(activity)) {
            // The same fixed value is applied whenever the feature is present; no size is queried.
            setInsetByRotation(activity, 80, rect)
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private fun applyDisplayCutoutInsetsImpl(activity: Activity, rect: Rect) {
        val decorView = activity.window.decorView
        // rootWindowInsets is null before the decor view is attached, and displayCutout is null
        // when the display has none; in either case the Rect is left as it was.
        val cutout = decorView.rootWindowInsets?.displayCutout ?: return
        // All four sides are overwritten here, unlike the inset paths that set only one side.
        rect.left = cutout.safeInsetLeft
        rect.top = cutout.safeInsetTop
        rect.right = cutout.safeInsetRight
        rect.bottom = cutout.safeInsetBottom
    }

    //华为刘海屏判断
    private fun queryHuaweiNotch(context: Context): Boolean {
        var ret = false
        try {
            val classLoader = context.classLoader
            val clazz = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val method = clazz.getMethod("hasNotchInScreen")
            ret = method.invoke(clazz) as Boolean
        } catch (e: Exception) {
            IFLogger.error("hasNotchInScreen Exception")
        }
        // Any failure, including ClassNotFoundException where the class does not exist, ends as
        // false.
        return ret
    }

    //OPPO刘海屏判断
    private fun queryOppoNotch(activity: Activity): Boolean {
        return activity.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
    }

    //通过 android.util.FtFeature 判断刘海屏
    private fun queryFtNotch(context: Context): Boolean {
        var ret = false
        try {
            val classLoader = context.classLoader
            val clazz = classLoader.loadClass("android.util.FtFeature")
            val method = clazz.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
            ret = method.invoke(clazz, 0x00000020) as Boolean
        } catch (e: Exception) {
            IFLogger.error("isFeatureSupport Exception")
        }
        return ret
    }

    //小米刘海屏判断
    private fun queryMiuiNotch(context: Context): Boolean {
        try {
            val classLoader = context.classLoader
            val clazz = classLoader.loadClass("android.os.SystemProperties")
            val method = clazz.getMethod(
                "getInt",
                String::class.java,
                Int::class.javaPrimitiveType
            )
            val ret =
                method.invoke(clazz, "ro.miui.notch", 0) as Int
            // getInt returns the default 0 when the property is unset, so only an explicit 1
            // counts; a value of 2 also gives false.
            if (ret == 1) {
                return true
            }
        } catch (e: IllegalArgumentException) {
            IFLogger.error("hasNotchSupport Exception")
        } catch (e: Exception) {
            IFLogger.error("hasNotchSupport Exception")
        }

        return false
    }

}
