/*
 * Reports whether the screen has a cutout and fills the inset rectangle that the safe-area view
 * sends to layout. hasCutout and the status bar height are each computed once, on first read, from
 * reactContext, which must be set beforehand. On Android P and later the window's display cutout
 * decides; before that, RomDetector picks a vendor check. fillCutoutRect chooses the matching
 * CutoutHelper2 inset routine the same way.
 */
package com.torverex.cutout

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.facebook.react.bridge.ReactContext
import com.torverex.base.util.RomDetector

object CutoutHelper {
    lateinit var reactContext: ReactContext
    val hasCutout: Boolean by lazy { computeHasCutout() }
    private val statusBarHeight: Int by lazy { readStatusBarHeight() }

    fun fillCutoutRect(outRect: Rect) {
        // Without an activity, outRect is returned untouched and keeps whatever it held before.
        val activity = reactContext.currentActivity ?: return
        outRect.setEmpty()

        if (!hasCutout) {
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // Android P has a standard API to get the DisplayCutout.
            CutoutHelper2.applyDisplayCutoutInsets(activity, outRect)
            return
        }
        // Android P之前的机型适配，需要各个厂家适配
        if (RomDetector.isEmui) { // Huawei
            CutoutHelper2.applyHuaweiInset(activity, outRect)
        } else if (RomDetector.isOppo) { // Oppo
            CutoutHelper2.applyOppoInset(activity, outRect)
        } else if (RomDetector.isVivo || RomDetector.isMiui) { // Vivo or Xiaomi
            // Vivo and Xiaomi share one routine that uses the cached status bar height; any other
            // pre-P ROM leaves the rectangle empty.
            CutoutHelper2.applyRotationInset(activity, statusBarHeight, outRect)
        }
    }

    fun enableCutoutMode(context: Activity) {
        val decorView = context.window.decorView
        // Assignment replaces any flags set earlier rather than adding to them.
        decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = context.window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // Writing the attributes back applies the new cutout mode to the window.
            context.window.attributes = lp
        }

    }

    private fun computeHasCutout(): Boolean {
        // Throws if hasCutout is first read with no current activity; the lazy value is then not
        // stored, and the next read tries again.
        val activity = reactContext.currentActivity!!
        var hasCutout = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val decorView = activity.window.decorView
            val windowInsets = decorView.rootWindowInsets
            // rootWindowInsets is null until the decor view is attached, in which case no cutout
            // is reported.
            val displayCutout = windowInsets?.displayCutout
            // Because hasCutout is lazy, a false result from a window that is not yet attached
            // stays for the life of the process.
            if (displayCutout != null) {
                val boundingRects = displayCutout.boundingRects
                if (boundingRects.isNotEmpty()) {
                    hasCutout = true
                }
            }
        } else {
            // 通过其他方式判断是否有刘海屏
            if (RomDetector.isEmui) {
                hasCutout = CutoutHelper2.isHuaweiNotch(activity)
            } else if (RomDetector.isOppo) {
                hasCutout = CutoutHelper2.isOppoNotch(activity)
            } else if (RomDetector.isVivo) {
                hasCutout = CutoutHelper2.isFtNotch(activity)
            } else if (RomDetector.isMiui) {
                hasCutout = CutoutHelper2.isMiuiNotch(activity)
            }
        }

        return hasCutout
    }

    private fun readStatusBarHeight(): Int {
        val resourceId =
            reactContext.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the resource is missing, so the height falls back to 0.
        val statusBarHeight = if (resourceId > 0) {
            reactContext.resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
        return statusBarHeight
    }

}
