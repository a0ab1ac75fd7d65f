/*
 * Makes a React web view act as a nested-scrolling child. onTouchEvent turns raw touch moves into
 * nested pre-scroll and scroll calls to an ancestor, and on release dispatches a fling when the
 * tracked velocity is large enough; each original event is then handed to the web view's own
 * handling through baseTouchEvent. Per gesture, DOWN clears the offsets and starts a nested scroll
 * on both axes, MOVE measures deltas from the last position, and UP or CANCEL clears the drag
 * state, releases the velocity tracker and stops the nested scroll. The NestedScrollingChild
 * overrides forward to a single NestedScrollingChildHelper, and isHorizontal decides whether moves
 * are reported as consumed or unconsumed.
 */
package com.torverex.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.VelocityTrackerCompat
import androidx.core.view.ViewCompat
import com.facebook.react.uimanager.events.NativeGestureUtil
import com.torverex.base.ReactWebView
import kotlin.math.abs

open class NestedFlingView (context: Context):ReactWebView(context), NestedScrollingChild {

    companion object

    /**
     * Obtained lazily and released at the end of each gesture; it is fed copies of events shifted
     * by scrollOffset, so the tracked motion includes how far the parent moved this view.
     */
    private var velocityTracker: VelocityTracker? = null
    /**
     * Position of the previous MOVE, corrected by the view's shift in the window, used to compute
     * the next delta.
     */
    private var lastMotionX: Int = 0
    private var lastMotionY: Int = 0

    /**
     * Becomes true once movement on either axis exceeds touchSlop; nested scroll and fling are
     * dispatched only after that.
     */
    private var isDragging:Boolean = false

    private val childHelper = NestedScrollingChildHelper(this)

    private val configuration: ViewConfiguration

    private val minFlingVelocity: Int
    private val maxFlingVelocity: Int

    /**
     * Total shift of this view in its window during the current gesture; it is zeroed on DOWN and
     * applied to every event copy.
     */
    private val scrollOffset: IntArray
    /**
     * Output filled by the helper with how far this view moved in the window during the last
     * dispatch.
     */
    private val offsetInWindow: IntArray
    /**
     * Output receiving how much of a pre-scroll the parent took on each axis.
     */
    private val consumed: IntArray

    /**
     * -1 means no tracked pointer; on DOWN it is set to the first pointer's id.
     */
    private var activePointerId: Int = -1

    private var touchSlop: Int

    /**
     * Called on DOWN so velocity from a previous gesture does not carry into the new one.
     */
    private fun initOrResetVelocityTracker(){
        if (velocityTracker == null){
            velocityTracker = VelocityTracker.obtain()
        }else{
            velocityTracker?.clear()
        }
    }

    private fun ensureVelocityTracker(){
        if (velocityTracker == null){
            velocityTracker = VelocityTracker.obtain()
        }
    }

    /**
     * The tracker goes back to the pool and the field is cleared, so the next
     * ensureVelocityTracker obtains a fresh one.
     */
    private fun recycleVelocityTracker(){
        if (velocityTracker != null){
            velocityTracker?.recycle()
        }
        velocityTracker = null
    }

    private fun resetTouch(){
        isDragging = false
        recycleVelocityTracker()
        stopNestedScroll()
    }

    init {
        configuration = ViewConfiguration.get(context)
        minFlingVelocity = configuration.scaledMinimumFlingVelocity
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity
        scrollOffset = IntArray(2)
        offsetInWindow = IntArray(2)
        consumed = IntArray(2)
        activePointerId = -1
        touchSlop = configuration.scaledTouchSlop
        // This goes through the overridden setter to childHelper, which is already built because
        // its declaration comes before this init block.
        isNestedScrollingEnabled = true

    }

    /**
     * onTouchEvent always returns this method's result, so subclasses can override it to change
     * what the web view does with each event.
     */
    open fun baseTouchEvent(event: MotionEvent): Boolean{
        return super.onTouchEvent(event)
    }
    //处理嵌套滚动：先交给父布局预滚，超过触摸阈值后开始拖动，并分发嵌套滚动与惯性滑动
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        ensureVelocityTracker()
        // The copy is shifted and fed to the velocity tracker, while the untouched original goes
        // to baseTouchEvent; the copy is recycled on both exit paths.
        val e = MotionEvent.obtain(event)
        val actionMasked = event.actionMasked
        // Offsets left from a previous gesture are cleared before being applied to the copy below.
        if (actionMasked ==MotionEvent.ACTION_DOWN) {
            scrollOffset[1] = 0
            scrollOffset[0] = scrollOffset[1]
        }
        e.offsetLocation(scrollOffset[0].toFloat(), scrollOffset[1].toFloat())
        when(actionMasked){
            MotionEvent.ACTION_DOWN -> {
                // Keeps ancestors from intercepting, starting with the very first event of the
                // gesture.
                parent?.requestDisallowInterceptTouchEvent(true)
                initOrResetVelocityTracker()
                lastMotionX = event.x.toInt()
                lastMotionY = event.y.toInt()
                activePointerId = event.getPointerId(0)
                startNestedScroll(ViewCompat.SCROLL_AXIS_HORIZONTAL or ViewCompat.SCROLL_AXIS_VERTICAL)
                isDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // If the tracked pointer is no longer present, the event goes straight to the web
                // view with no nested dispatch.
                val index = event.findPointerIndex(activePointerId)
                if (index == -1){
                    e.recycle()
                    return baseTouchEvent(event)
                }
                val x = event.getX(index).toInt()
                val y = event.getY(index).toInt()
                // Deltas are previous minus current, so a finger moving up by 10 px gives dy = 10.
                var dx = lastMotionX - x
                var dy = lastMotionY - y
                // The parent may take part of the move first; for example dy 30 with consumed[1]
                // 12 leaves 18.
                if (dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)){
                    dx -= consumed[0]
                    dy -= consumed[1]
                    scrollOffset[0] = scrollOffset[0] + offsetInWindow[0]
                    scrollOffset[1] += offsetInWindow[1]
                    e.offsetLocation(offsetInWindow[0].toFloat(), offsetInWindow[1].toFloat())
                }
                if (!isDragging){
                    // Each axis is checked separately, and crossing the slop subtracts it so that
                    // scrolling starts from zero; with touchSlop 8, dy 20 becomes 12 and dy -20
                    // becomes -12.
                    if (abs(dy) > touchSlop){
                        isDragging = true
                        dy = if (dy > 0) {
                            dy - touchSlop
                        } else {
                            dy + touchSlop
                        }
                    }

                    if (abs(dx) > touchSlop){
                        isDragging = true
                        dx = if (dx > 0) {
                            dx - touchSlop
                        } else {
                            dx + touchSlop
                        }
                    }
                    if (isDragging){
                        NativeGestureUtil.notifyNativeGestureStarted(this, event)
                        parent?.requestDisallowInterceptTouchEvent(true)
                    }
                }
                if (isDragging){
                    // Corrected by the shift from the pre-scroll, so the next delta leaves out the
                    // view's own movement.
                    lastMotionX = x - offsetInWindow[0]
                    lastMotionY = y - offsetInWindow[1]
                    val scrollX: Int
                    val scrollY: Int
                    val consumedX: Int
                    val consumedY: Int
                    // In horizontal mode both deltas are reported as consumed by this view and
                    // nothing as unconsumed; otherwise the whole move is reported unconsumed, so
                    // the parent can scroll with it.
                    if (isHorizontal()) {
                        scrollY = 0
                        scrollX = scrollY
                        consumedX = dx
                        consumedY = dy
                    } else {
                        consumedY = 0
                        consumedX = consumedY
                        scrollY = dy
                        scrollX = dx
                    }
                    // If the parent moved this view again, the last position, the event copy and
                    // the total offset are all corrected by that shift.
                    if (dispatchNestedScroll(consumedX, consumedY, scrollX, scrollY, offsetInWindow)) {
                        lastMotionX -= offsetInWindow[0]
                        lastMotionY -= offsetInWindow[1]
                        e.offsetLocation(offsetInWindow[0].toFloat(), offsetInWindow[1].toFloat())
                        scrollOffset[0] = scrollOffset[0] + offsetInWindow[0]
                        scrollOffset[1] += offsetInWindow[1]
                    }
                }
            }
            MotionEvent.ACTION_UP ->{
                val velocityTracker = velocityTracker
                if (isDragging){
                     // Velocity is in pixels per second, capped at maxFlingVelocity.
                     velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                    var xvel = VelocityTrackerCompat.getXVelocity(velocityTracker, activePointerId).toInt()
                    var yvel = VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId).toInt()
                    var canFling = false
                    // An axis at or below minFlingVelocity is zeroed, and a fling is sent if
                    // either axis is above it; for example x 30 and y 900 with a minimum of 50
                    // give a fling of (0, -900).
                    if (abs(xvel) > minFlingVelocity){
                        canFling = true
                    }else{
                        xvel = 0
                    }

                    if (abs(yvel) > minFlingVelocity){
                        canFling = true
                    }else{
                        yvel = 0
                    }
                    if (canFling){
                        // Negated to match the sign used for deltas, where a finger moving up is
                        // positive.
                        val xv = (-xvel).toFloat()
                        val yv = (-yvel).toFloat()
                        // If the parent does not take the fling at the pre-fling stage, it is
                        // offered as a normal nested fling, marked consumed only in horizontal
                        // mode.
                        if (!dispatchNestedPreFling(xv, yv)) {
                            dispatchNestedFling(xv, yv, isHorizontal())
                        }
                    }
                }

                activePointerId = -1
                resetTouch()
            }

            MotionEvent.ACTION_CANCEL ->{
                activePointerId = -1
                resetTouch()
            }
        }

        // Runs after the when, so on MOVE the tracker gets the shifted copy; on UP and CANCEL the
        // tracker has already been released and nothing is recorded.
        velocityTracker?.addMovement(e)
        e.recycle()
        return baseTouchEvent(event)
    }

    /**
     * All nested-scrolling state lives in childHelper; these overrides only forward to it.
     */
    override fun setNestedScrollingEnabled(enabled: Boolean) {
        childHelper.setNestedScrollingEnabled(enabled)
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return childHelper.isNestedScrollingEnabled()
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return childHelper.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        childHelper.stopNestedScroll()
    }

    override fun hasNestedScrollingParent(): Boolean {
        return childHelper.hasNestedScrollingParent()
    }

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?): Boolean {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    /**
     * Subclasses return true to have moves reported as consumed by this view and flings marked
     * consumed.
     */
    open fun isHorizontal(): Boolean{
        return false
    }

}
