/*
 * A React Native scroll view that holds one content child, keeps its scroll offset within that
 * child's bounds across layouts, and reports drag, scroll and momentum events through
 * ReactScrollViewHelper. Touch interception and nested-scroll callbacks set scrollInProgress, and
 * onTouchEvent and onStopNestedScroll read it to emit the matching end-drag event. fling and
 * onMomentumScrollEnd emit momentum begin and end events and call the FpsListener enable/disable
 * pair tagged with scrollPerfTag. An offset from setPendingScrollOffset waits until
 * applyPendingScroll finds the content fits, which is checked from onLayout and from the child's
 * layout-change callback. When clipping is on, the clipping rect is recomputed on attach, on size
 * change and on each dispatched scroll.
 */
package com.torverex.base.react.view.scrollview

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.events.NativeGestureUtil
import com.facebook.react.uimanager.MeasureSpecAssertions
import com.facebook.react.uimanager.ReactClippingViewGroup
import com.facebook.react.uimanager.ReactClippingViewGroupHelper
import com.facebook.react.views.scroll.FpsListener
import com.facebook.react.views.scroll.OnScrollDispatchHelper
import com.facebook.react.views.scroll.ReactScrollViewHelper
import com.facebook.react.views.scroll.VelocityHelper
import com.facebook.react.views.view.ReactViewBackgroundManager
import com.torverex.base.IFLogger
import com.torverex.base.widget.BaseWidgetView

/**
 * 可滚动视图，会自动剪切子视图，以便仅在需要时呈现子视图。
 */
open class FCTScrollView(context: ReactContext, private val scrollListener: FpsListener?)
    : BaseWidgetView(context, null, android.R.attr.scrollViewStyle),
    ReactClippingViewGroup,
    ViewGroup.OnHierarchyChangeListener,
    View.OnLayoutChangeListener {

    /**
     * When true, fling and the ACTION_UP path emit momentum-begin events and onMomentumScrollEnd
     * emits momentum-end events.
     */
    var sendMomentumEvents: Boolean = false

    /**
     * Passed to the FpsListener; a null or empty tag turns off the enable/disable calls even when
     * a listener exists.
     */
    var scrollPerfTag: String? = null

    /**
     * Selects which axis applyPendingScroll checks for fit, turns on nested-scroll locking in
     * onNestedScroll, and makes onNestedFling decline.
     */
    private var horizontal: Boolean = false
    private val borderHelper = ReactViewBackgroundManager(this)
    var endFillColor: Int = 0 // 背景色
        set(value) {
            // The drawable is rebuilt only on a real change; draw skips the fill whenever the
            // color is 0, so 0 means no fill.
            if (value != field) {
                field = value
                endFillDrawable = ColorDrawable(field)
            }
        }
    /**
     * True from drag start (intercept or first nested scroll) until ACTION_UP or
     * onStopNestedScroll, so each drag emits one end-drag event.
     */
    private var scrollInProgress: Boolean = false
    private val velocityTracker = VelocityHelper()
    /**
     * Integer.MAX_VALUE means no pending offset; both axes must hold real values for
     * applyPendingScroll to act.
     */
    private var pendingScrollX: Int = Integer.MAX_VALUE // 待处理的滚动 X 位置
    private var pendingScrollY: Int = Integer.MAX_VALUE // 待处理的滚动 Y 位置
    private val clippingRect = Rect()
    private var removeClippedSubviews: Boolean = false
    private var endFillDrawable: Drawable? = null
    private var contentView: View? = null
    /**
     * While true, horizontal unconsumed nested scroll is dropped; onNestedScrollAccepted clears it
     * for each new nested gesture.
     */
    private var nestedScrollLocked: Boolean = false
    /**
     * Deltas from the latest onNestedPreScroll, used to judge whether a nested gesture is mostly
     * vertical.
     */
    private var lastNestedDx: Int = 0
    private var lastNestedDy: Int = 0
    /**
     * When true, dispatchNestedScroll reports all leftover distance as consumed, so nested parents
     * receive none.
     */
    private var consumeScrollAlways: Boolean = false

    /**
     * Any value other than "visible", including null, clips drawing to the visible area.
     */
    var overflow: String? = "hidden"
        set(value) {
            field = value
            invalidate()
        }
    private val drawingRect: Rect = Rect()
    private val scrollEventHelper = OnScrollDispatchHelper()

    init {
        scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        isFocusableInTouchMode = true
        // Lets onChildViewAdded and onChildViewRemoved track the content child and attach or
        // detach its layout listener.
        setOnHierarchyChangeListener(this)
    }

    private fun notifyScrollEnded() {
        if (isScrollEventEnabled) {
            scrollListener?.disable(scrollPerfTag)
        }
    }

    private fun notifyScrollBegan() {
        if (isScrollEventEnabled) {
            scrollListener?.enable(scrollPerfTag)
        }
    }

    /**
     * Called from both fling and the ACTION_UP path of onTouchEvent; does nothing while
     * handlingPostTouch is set.
     */
    private fun dispatchPostTouchScroll(velocityX: Int, velocityY: Int) {
        if (handlingPostTouch) {
            return
        }
        if (sendMomentumEvents) {
            notifyScrollBegan()
            ReactScrollViewHelper.emitScrollMomentumBeginEvent(this, velocityX, velocityY)
        }
    }

    /**
     * 开启滚动X上的最大值。
     */
    private val maxScrollX: Int
        get() = Math.max(0, contentView!!.width - (width - paddingLeft - paddingRight))

    /**
     * 开启滚动Y上的最大值。
     */
    private val maxScrollY: Int
        get() = Math.max(0, contentView!!.height - (height - paddingBottom - paddingTop))

    private val isScrollEventEnabled: Boolean
        get() = null != scrollListener && !scrollPerfTag.isNullOrEmpty()

    /**
     * Keeps the pending offset and returns false when the content child is missing or either axis
     * is unset. Otherwise it clamps, scrolls and clears. Example, vertical with no padding:
     * content 2000 tall, view 800 tall, pending y 1500 gives maxScrollY 1200, so it scrolls to
     * 1200.
     */
    private fun applyPendingScroll(): Boolean {
        if (contentView == null || pendingScrollX == Integer.MAX_VALUE || pendingScrollY == Integer.MAX_VALUE) {
            return false
        }
        // Waits while the content is larger than the view on the cross axis, or while the pending
        // offset lies past the content's end on the scroll axis.
        if (horizontal) {
            if (contentView!!.height > height ||
                    pendingScrollX > contentView!!.width) {
                return false
            }
        } else {
            if (contentView!!.width > width ||
                    pendingScrollY > contentView!!.height) {
                return false
            }
        }
        pendingScrollX = Math.min(pendingScrollX, maxScrollX)
        pendingScrollY = Math.min(pendingScrollY, maxScrollY)
        scrollTo(pendingScrollX, pendingScrollY)
        // Clearing both values makes a pending offset apply once; later layouts only re-clamp the
        // current position.
        pendingScrollX = Integer.MAX_VALUE
        pendingScrollY = Integer.MAX_VALUE
        return true
    }

    override fun fling(velocityX: Int, velocityY: Int) {
        super.fling(velocityX, velocityY)
        dispatchPostTouchScroll(velocityX, velocityY)
    }

    override fun shouldNotifyScrollEnd(): Boolean {
        // Scroll-end notifications are also requested when momentum events or fps tracking depend
        // on them.
        return super.shouldNotifyScrollEnd() || sendMomentumEvents || isScrollEventEnabled
    }

    override fun updateClippingRect() {
        // The content child recomputes its own clipping only if it also implements
        // ReactClippingViewGroup.
        if (getRemoveClippedSubviews()) {
            ReactClippingViewGroupHelper.calculateClippingRect(this, clippingRect)
            val contentView = getChildAt(0)
            if (contentView is ReactClippingViewGroup) {
                (contentView as ReactClippingViewGroup).updateClippingRect()
            }
        }
    }

    override fun dispatchNestedScroll(dxConsumed: Int,
                                      dyConsumed: Int,
                                      dxUnconsumed: Int,
                                      dyUnconsumed: Int,
                                      offsetInWindow: IntArray?): Boolean {
        var dxConsumed = dxConsumed
        var dyConsumed = dyConsumed
        var dxUnconsumed = dxUnconsumed
        var dyUnconsumed = dyUnconsumed
        // Folding the unconsumed distance into the consumed distance means ancestors see nothing
        // left over to scroll.
        if (consumeScrollAlways) {
            dxConsumed += dxUnconsumed
            dyConsumed += dyUnconsumed
            dxUnconsumed = 0
            dyUnconsumed = 0
        }
        return super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)
    }

    override fun draw(canvas: Canvas) {
        // Only one region is filled. The area below the content is filled if the content ends
        // above the bottom; otherwise the area right of the content is filled if it ends before
        // the right edge. Example: height 800 and content bottom 500 fill the full width from y
        // 500 to 800.
        if (endFillColor != 0) {
            val contentView = getChildAt(0)
            val endFillDrawable = endFillDrawable
            if (endFillDrawable != null && contentView != null) {
                if (contentView.bottom < height) {
                    endFillDrawable.setBounds(0, contentView.bottom, width, height)
                    endFillDrawable.draw(canvas)
                } else if (contentView.right < width) {
                    endFillDrawable.setBounds(contentView.right, 0, width, height)
                    endFillDrawable.draw(canvas)
                }
            }
        }
        // getDrawingRect includes the scroll offset, so the clip follows the visible window; it is
        // applied before super.draw so children stay inside.
        getDrawingRect(drawingRect)
        if (overflow != "visible") {
            canvas.clipRect(drawingRect)
        }
        super.draw(canvas)
    }

    fun awakenScrollBarsNow() {
        awakenScrollBars()
    }

    override fun getRemoveClippedSubviews(): Boolean {
        return removeClippedSubviews
    }

    override fun getClippingRect(clippingRect: Rect) {
        // Copies the cached rect into the caller's rect rather than recomputing it.
        clippingRect.set(this.clippingRect)
    }

    fun isHorizontal(): Boolean {
        return horizontal
    }

    fun setBorderColor(edge: Int, width: Float, height: Float) {
        borderHelper.setBorderColor(edge, width, height)
    }

    override fun onNestedScroll(target: View,
                                dxConsumed: Int,
                                dyConsumed: Int,
                                dxUnconsumed: Int,
                                dyUnconsumed: Int,
                                type: Int) {
        var dxUnconsumed = dxUnconsumed
        // On the first nested scroll of a gesture, begin-drag is emitted. In horizontal mode,
        // horizontal pass-through locks if the child already consumed x or the last pre-scroll was
        // mostly vertical. Example: lastNestedDx 3 and lastNestedDy 10 lock it, and dxUnconsumed
        // is then 0 for the rest of the gesture.
        if (!scrollInProgress) {
            ReactScrollViewHelper.emitScrollBeginDragEvent(this)
            if (horizontal && (dxConsumed != 0 || Math.abs(lastNestedDx) < Math.abs(lastNestedDy))) {
                nestedScrollLocked = true
            }
        }
        scrollInProgress = true
        if (nestedScrollLocked) {
            dxUnconsumed = 0
        }
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        super.onStopNestedScroll(target, type)
        // End-drag is emitted with zero velocity, and only if a drag was in progress.
        if (scrollInProgress) {
            ReactScrollViewHelper.emitScrollEndDragEvent(this, 0f, 0f)
        }
        scrollInProgress = false
    }

    fun setBorderCornerRadius(radius: Float, position: Int) {
        borderHelper.setBorderRadius(radius, position)
    }

    fun setBorderSideWidth(position: Int, width: Float) {
        borderHelper.setBorderWidth(position, width)
    }

    /**
     * Passing Integer.MAX_VALUE for either axis cancels the pending scroll.
     */
    fun setPendingScrollOffset(x: Int, y: Int) {
        pendingScrollX = x
        pendingScrollY = y
    }

    override fun setBackgroundColor(color: Int) {
        // The color goes to borderHelper instead of the view's own background.
        borderHelper.setBackgroundColor(color)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (removeClippedSubviews) {
            updateClippingRect()
        }
    }

    override fun onChildViewAdded(parent: View?, child: View?) {
        // The most recently added child becomes the content view; removing any child clears it.
        contentView = child
        contentView?.addOnLayoutChangeListener(this)
    }

    override fun onChildViewRemoved(parent: View?, child: View?) {
        contentView?.removeOnLayoutChangeListener(this)
        contentView = null
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returns false when scrolling is off. If super claims the gesture, it notifies a native
        // gesture, emits begin-drag, marks the drag and starts fps tracking.
        if (!isScrollEnabled()) {
            return false
        }
        try {
            if (super.onInterceptTouchEvent(ev)) {
                NativeGestureUtil.notifyNativeGestureStarted(this, ev)
                ReactScrollViewHelper.emitScrollBeginDragEvent(this)
                scrollInProgress = true
                notifyScrollBegan()
                return true
            }
            return false
        } catch (e: IllegalArgumentException) {
            IFLogger.warn("ReactNative", "Error intercepting touch event.", e)
        }

        return false
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children are not laid out here; this only applies a pending offset or else reissues the
        // current one.
        if (!applyPendingScroll()) {
            scrollTo(scrollX, scrollY)
        }
    }

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (contentView == null) {
            return
        }
        // When the child's layout changes, the current offset is clamped to the new maximum.
        // Example: at y 1200, content shrinking to 1000 in an 800 view gives max 200, so it
        // scrolls to 200.
        if (!applyPendingScroll()) {
            val scrollX = Math.min(scrollX, maxScrollX)
            val scrollY = Math.min(scrollY, maxScrollY)
            scrollTo(scrollX, scrollY)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Requires exact measure specs and takes their sizes as the measured size without
        // measuring children.
        MeasureSpecAssertions.assertExplicitMeasureSpec(widthMeasureSpec, heightMeasureSpec)
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onNestedFling(target: View,
                               velocityX: Float,
                               velocityY: Float,
                               consumed: Boolean): Boolean {
        // Horizontal views decline nested flings before super sees them.
        if (horizontal) {
            return false
        }
        return super.onNestedFling(target, velocityX, velocityY, consumed)
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        super.onNestedPreScroll(target, dx, dy, consumed)
        // Recorded after super so onNestedScroll can compare the latest horizontal and vertical
        // deltas.
        lastNestedDx = dx
        lastNestedDy = dy
    }

    override fun onNestedScrollAccepted(child: View, target: View, nestedScrollAxes: Int) {
        super.onNestedScrollAccepted(child, target, nestedScrollAxes)
        // Each accepted nested gesture starts unlocked and with zeroed deltas.
        nestedScrollLocked = false
        lastNestedDx = 0
        lastNestedDy = 0
    }

    /**
     * 滚动动画未结束且越过最大滚动位置时，中止动画并将位置限制在最大值。
     */
    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        var scrollX = scrollX
        var scrollY = scrollY
        // An axis is checked only while the scroller is still moving on it. Example: maxScrollY
        // 1200 and scrollY 1350 abort the animation and pass 1200 to super.
        if (!scroller.isFinished) {
            if (scroller.currX != scroller.finalX) {
                val maxScrollX = maxScrollX
                if (scrollX > maxScrollX) {
                    scroller.abortAnimation()
                    scrollX = maxScrollX
                }
            }
            if (scroller.currY != scroller.finalY) {
                val maxScrollY = maxScrollY
                if (scrollY > maxScrollY) {
                    scroller.abortAnimation()
                    scrollY = maxScrollY
                }
            }
        }

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)
        // Clipping updates and scroll events happen only when scrollEventHelper reports the change
        // as worth dispatching.
        if (scrollEventHelper.onScrollChanged(x, y)) {
            if (removeClippedSubviews) {
                updateClippingRect()
            }
            ReactScrollViewHelper.emitScrollEvent(this, scrollEventHelper.getXFlingVelocity(), scrollEventHelper.getYFlingVelocity())
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (removeClippedSubviews) {
            updateClippingRect()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!isScrollEnabled()) {
            return false
        }
        // Velocity is tracked on every event so ACTION_UP can report a release velocity.
        velocityTracker.calculateVelocity(ev)
        val action = ev.action and MotionEvent.ACTION_MASK

        // On release of an active drag, end-drag carries the tracked velocity; the values are
        // rounded to ints for the momentum-begin event.
        if (action == MotionEvent.ACTION_UP && scrollInProgress) {
            val velocityX = velocityTracker.getXVelocity()
            val velocityY = velocityTracker.getYVelocity()
            ReactScrollViewHelper.emitScrollEndDragEvent(this, velocityX, velocityY)
            scrollInProgress = false
            dispatchPostTouchScroll(Math.round(velocityX), Math.round(velocityY))
        }
        return super.onTouchEvent(ev)
    }

    fun setBorderRadius(borderRadius: Float) {
        borderHelper.setBorderRadius(borderRadius)
    }

    fun setBorderStyle(style: String?) {
        borderHelper.setBorderStyle(style)
    }

    fun setConsumeScrollAlways(value: Boolean) {
        consumeScrollAlways = value
    }

    fun setHorizontal(horizontal: Boolean) {
        this.horizontal = horizontal
    }

    override fun setRemoveClippedSubviews(removeClippedSubviews: Boolean) {
        this.removeClippedSubviews = removeClippedSubviews
        // Recomputes immediately so the rect matches the new setting.
        updateClippingRect()
    }

    // X、Y 方向的最大值不做限制
    override fun flingScroller(velocityX: Int,
                               velocityY: Int,
                               startX: Int,
                               startY: Int,
                               minX: Int,
                               maxX: Int,
                               minY: Int,
                               maxY: Int,
                               topOverscroll: Int,
                               bottomOverscroll: Int) {
        // Content-end limiting is left to onOverScrolled, which aborts the animation once it
        // passes maxScrollX or maxScrollY.
        super.flingScroller(velocityX, velocityY, startX, startY, minX, Integer.MAX_VALUE, minY, Integer.MAX_VALUE, topOverscroll, bottomOverscroll)
    }

    override fun onMomentumScrollEnd() {
        // fps tracking is disabled even when momentum events are off.
        if (sendMomentumEvents) {
            ReactScrollViewHelper.emitScrollMomentumEndEvent(this)
        }
        notifyScrollEnded()
    }

    companion object
}
