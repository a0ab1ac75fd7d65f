/*
 * A RecyclerView that can be blocked from handling touches, and that decides once per nested
 * scroll whether to keep vertical scrolling from passing on to a nested-scrolling parent. Touch
 * handling records how far the finger has moved from its DOWN point. The first nested scroll
 * dispatch uses those distances and the consumed amounts to set horizontalLocked, after which
 * unconsumed vertical scroll and vertical fling velocity are withheld from the parent. The lock is
 * cleared when a nested scroll starts or is accepted, and after a fling; setBlock takes effect
 * only at the next DOWN.
 */
package com.torverex.base.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.uimanager.events.NativeGestureUtil
import com.facebook.react.views.scroll.ReactScrollViewHelper

open class ScrollBlockRecyclerView@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): RecyclerView(context, attrs, defStyleAttr){

    private var blocked = false
    /**
     * Fixed for the whole gesture, so changing blocked in the middle of a gesture does not
     * interrupt it; while true, this view neither intercepts nor handles touches.
     */
    private var blockedOnDown = false

    var startX:Int = 0
    var startY:Int = 0

    /**
     * Absolute distance from the DOWN point at the latest MOVE; reset to zero on UP or CANCEL.
     */
    var movedX = 0
    var movedY = 0

    //是否锁定了滚动方向
    private var horizontalLocked = false
    //是否已处理过首次嵌套滚动
    private var preScrollDone = false

    private fun resetTouchState() {
        startX = 0
        startY = 0
        movedX = 0
        movedY = 0
    }

    override fun fling(dx: Int, dy: Int): Boolean {
        val result = super.fling(dx, dy)
        resetNestedState()
        return result
    }

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?, type: Int): Boolean {
        // Decided only when not blocked: any vertical consumption locks, and so does horizontal
        // consumption when the finger has moved further across than down, for example movedX 40
        // and movedY 10.
        if (!preScrollDone && !blocked) {
            if (dyConsumed != 0) {
                horizontalLocked = true
            } else if (dxConsumed != 0) {
                if(movedY < movedX) {
                    horizontalLocked = true
                }
            }
        }
        // Set even when blocked, so later calls in the same nested scroll do not revisit the
        // decision.
        preScrollDone = true
        //如果锁住过方向，在这里将未消耗的纵向滚动量赋值为0，不让父布局继续滚动。
        return super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, if (horizontalLocked) 0 else dyUnconsumed, offsetInWindow, type)
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        //锁定方向时不传递纵向速度；被阻止时不视为已消耗
        return super.dispatchNestedFling(velocityX, if (horizontalLocked) 0f else velocityY, !blocked && canScrollVertically(velocityY.toInt()))
    }

    override fun startNestedScroll(axes: Int): Boolean {
        resetNestedState()
        return super.startNestedScroll(axes)
    }

    protected fun resetNestedState() {
        horizontalLocked = false
        preScrollDone = false
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        super.onNestedScrollAccepted(child, target, axes)
        resetNestedState()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // Sampled only here, so the block state stays fixed until the next gesture starts.
            blockedOnDown = blocked
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (blockedOnDown) {
            false
        } else {
            // When RecyclerView starts intercepting a drag, React is told that a native gesture
            // has begun and a scroll-begin-drag event is emitted.
            return if (super.onInterceptTouchEvent(event)) {
                NativeGestureUtil.notifyNativeGestureStarted(this, event)
                ReactScrollViewHelper.emitScrollBeginDragEvent(this)
                true
            } else {
                false
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (blockedOnDown) {
            return false
        }
        // Only magnitudes are kept; for example DOWN at (100,200) and MOVE at (60,210) give movedX
        // 40 and movedY 10.
        if (event.action == MotionEvent.ACTION_DOWN) {
            resetTouchState()
            startX = event.x.toInt()
            startY = event.y.toInt()
        }else if (event.action == MotionEvent.ACTION_MOVE) {
            movedX = Math.abs(event.x.toInt() - startX)
            movedY = Math.abs(event.y.toInt() - startY)
        }else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            resetTouchState()
        }
        return super.onTouchEvent(event)
    }

    /**
     * Returning false keeps focus from being passed to child views when the list is asked to take
     * focus.
     */
    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean = false

    fun setBlock(b: Boolean) {
        blocked = b
    }

}
