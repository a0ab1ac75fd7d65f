package com.torverex.cutout

import android.graphics.Rect
import com.facebook.react.uimanager.DisplayMetricsHolder
import com.facebook.react.uimanager.LayoutShadowNode
import com.facebook.react.uimanager.NativeViewHierarchyOptimizer
import com.facebook.react.uimanager.UIViewOperationQueue
import kotlin.math.max

/**
 * Pads itself only by the part of the cutout that its own frame overlaps. Padding set from outside
 * through setPadding is dropped.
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
        // Nothing is computed while getScreenWidth() or getScreenHeight() is 0, or before insets have arrived.
        if (getScreenWidth() == 0 || getScreenHeight() == 0) {
            return
        }
        // Rect.equals compares the four fields, so a received all-zero Rect also stops here.
        if (cutoutInsets == EMPTY_RECT) {
            return
        }
        val left = offsetX
        val top = offsetY
        tmpRect.set(left, top, left + getScreenWidth(), top + getScreenHeight())
        val dm = DisplayMetricsHolder.getScreenDisplayMetrics()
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
        // Calls super.setPadding directly because this class's own setPadding discards input. Only sides that
        // changed are sent.
        if (paddingLeft != left) {
            super.setPadding(0, left.toFloat())
        }
        if (paddingTop != top) {
            super.setPadding(1, top.toFloat())
        }
        if (paddingRight != right) {
            super.setPadding(2, right.toFloat())
        }
        if (paddingBottom != bottom) {
            super.setPadding(3, bottom.toFloat())
        }
        paddingLeft = left
        paddingTop = top
        paddingRight = right
        paddingBottom = bottom
    }

    // Ignored: this node derives its spacing from the cutout insets
    override fun setBorder(spacingType: Int, borderWidth: Float) {

    }

    // Ignored: padding is applied only through applyPadding
    override fun setPadding(spacingType: Int, padding: Float) {

    }

    override fun setLocalData(data: Any) {
        super.setLocalData(data)
        if (data is Rect) {
            cutoutInsets = data
            // The offsets used here come from the most recent dispatchUpdates() call.
            updateCutoutPadding()
        }
    }

    override fun dispatchUpdates(
        offsetX: Float,
        offsetY: Float,
        operationQueue: UIViewOperationQueue,
        parent: NativeViewHierarchyOptimizer?
    ): Boolean {
        // Stores getLayoutX() plus the given offset, truncated to int, for updateCutoutPadding.
        this.offsetX = (getLayoutX() + offsetX).toInt()
        this.offsetY = (getLayoutY() + offsetY).toInt()

        return super.dispatchUpdates(offsetX, offsetY, operationQueue, parent)
    }

    companion object {
        private val EMPTY_RECT = Rect()
        /**
         * This rect is shared by every instance.
         */
        private val tmpRect = Rect()
    }
}
