package com.torverex.cutout

import android.graphics.Rect
import com.facebook.react.uimanager.DisplayMetricsHolder
import com.facebook.react.uimanager.LayoutShadowNode
import com.facebook.react.uimanager.NativeViewHierarchyOptimizer
import com.facebook.react.uimanager.UIViewOperationQueue
import kotlin.math.max

/**
 * Pads itself only by the part of the cutout that its own frame overlaps. Padding set from outside
 * through U0 is dropped.
 */
class CutoutShadowNode : LayoutShadowNode() {
    private var paddingLeft = 0
    private var paddingTop = 0
    private var paddingRight = 0
    private var paddingBottom = 0
    private var cutoutInsets = EMPTY_RECT
    private var offsetX = 0
    private var offsetY = 0

    private fun updateCutoutPadding() {
        // Nothing is computed while C() or d() is 0, or before insets have arrived.
        if (C() == 0 || d() == 0) {
            return
        }
        // Rect.equals compares the four fields, so a received all-zero Rect also stops here.
        if (cutoutInsets == EMPTY_RECT) {
            return
        }
        val left = offsetX
        val top = offsetY
        tmpRect.set(left, top, left + C(), top + d())
        val dm = DisplayMetricsHolder.e()
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels
        // Each fix is the inset minus the node's distance from that screen edge, floored at 0. For
        // example, top inset 80 and top 30 give fixTop 50. Right inset 40 with 1060 of 1080 width
        // gives fixRight 20.
        val fixLeft = max(0, cutoutInsets.left - max(0, tmpRect.left))
        val fixTop = max(0, cutoutInsets.top - max(0, tmpRect.top))
        val fixRight = max(0, cutoutInsets.right - max(0, screenWidth - tmpRect.right))
        val fixBottom = max(0, cutoutInsets.bottom - max(0, screenHeight - tmpRect.bottom))
        applyPadding(fixLeft, fixTop, fixRight, fixBottom)
    }

    private fun applyPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Calls super.U0 directly because this class's own U0 discards input. Only sides that
        // changed are sent.
        if (paddingLeft != left) {
            super.U0(0, left.toFloat())
        }
        if (paddingTop != top) {
            super.U0(1, top.toFloat())
        }
        if (paddingRight != right) {
            super.U0(2, right.toFloat())
        }
        if (paddingBottom != bottom) {
            super.U0(3, bottom.toFloat())
        }
        paddingLeft = left
        paddingTop = top
        paddingRight = right
        paddingBottom = bottom
    }

    // Ignored: this node derives its spacing from the cutout insets
    override fun V0(spacingType: Int, borderWidth: Float) {

    }

    // Ignored: padding is applied only through applyPadding
    override fun U0(spacingType: Int, padding: Float) {

    }

    override fun F(data: Any) {
        super.F(data)
        if (data is Rect) {
            cutoutInsets = data
            // The offsets used here come from the most recent p() call.
            updateCutoutPadding()
        }
    }

    override fun p(
        offsetX: Float,
        offsetY: Float,
        operationQueue: UIViewOperationQueue,
        parent: NativeViewHierarchyOptimizer
    ): Boolean {
        // Stores T() plus the given offset, truncated to int, for updateCutoutPadding.
        this.offsetX = (T() + offsetX).toInt()
        this.offsetY = (P() + offsetY).toInt()

        return super.p(offsetX, offsetY, operationQueue, parent)
    }

    companion object {
        private val EMPTY_RECT = Rect()
        /**
         * This rect is shared by every instance.
         */
        private val tmpRect = Rect()
    }
}
