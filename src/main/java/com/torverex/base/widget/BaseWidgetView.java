package com.torverex.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import java.util.List;

/**
 * Scrolling base of the app's scroll views: drags, flings, paging and snapping on both axes over
 * the first child, through an OverScroller, as a nested scrolling child and parent. When a fling
 * or drag ends it watches the scroll until it stops and then calls onMomentumScrollEnd.
 */
public class BaseWidgetView extends FrameLayout implements NestedScrollingParent2 {

    private static final int POST_TOUCH_DELAY_MS = 20;

    protected final OverScroller scroller;
    /**
     * True from the end of a touch or a fling until the scroll has stopped.
     */
    protected boolean handlingPostTouch;

    private final NestedScrollingParentHelper parentHelper = new NestedScrollingParentHelper(this);
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private boolean scrollEnabled = true;
    private boolean dragging;
    private float lastX;
    private float lastY;
    private final int[] scrollConsumed = new int[2];

    private boolean pagingEnabled;
    private int snapInterval;
    private List<Integer> snapOffsets;
    private boolean snapped;
    private int lastPostTouchX;
    private int lastPostTouchY;

    private final Runnable postTouchRunnable = new Runnable() {
        @Override
        public void run() {
            // Still moving: look again next time.
            if (!scroller.isFinished() || lastPostTouchX != getScrollX() || lastPostTouchY != getScrollY()) {
                lastPostTouchX = getScrollX();
                lastPostTouchY = getScrollY();
                ViewCompat.postOnAnimationDelayed(BaseWidgetView.this, this, POST_TOUCH_DELAY_MS);
                return;
            }
            // A drag that ended without a fling settles on a snap point once.
            if (!snapped && isSnapping()) {
                snapped = true;
                smoothScrollTo(snapTarget(getScrollX(), getMaxScrollX(), true), snapTarget(getScrollY(), getMaxScrollY(), false));
                ViewCompat.postOnAnimationDelayed(BaseWidgetView.this, this, POST_TOUCH_DELAY_MS);
                return;
            }
            handlingPostTouch = false;
            onMomentumScrollEnd();
        }
    };

    public BaseWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
        setNestedScrollingEnabled(true);
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * Flings stop on a page: the snap interval, or the view's size without one.
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public void setSnapInterval(int snapInterval) {
        this.snapInterval = snapInterval;
    }

    /**
     * Positions (pixels, along the scrolling axis) that flings stop on.
     */
    public void setSnapOffsets(List<Integer> snapOffsets) {
        this.snapOffsets = snapOffsets;
    }

    /**
     * 0 stops a fling at once, values toward 1 let it run longer.
     */
    public void setDecelerationRate(float decelerationRate) {
        scroller.setFriction(1.0f - decelerationRate);
    }

    public void animatedScrollTo(int x, int y) {
        smoothScrollTo(x, y);
    }

    /**
     * Starts a fling from the current position within the content, lands it on a snap point
     * when snapping is on, and watches it until it stops.
     */
    public void fling(int velocityX, int velocityY) {
        int maxX = getMaxScrollX();
        int maxY = getMaxScrollY();
        flingScroller(velocityX, velocityY, getScrollX(), getScrollY(), 0, maxX, 0, maxY, 0, 0);
        if (isSnapping()) {
            int targetX = snapTarget(scroller.getFinalX(), maxX, true);
            int targetY = snapTarget(scroller.getFinalY(), maxY, false);
            scroller.abortAnimation();
            smoothScrollTo(targetX, targetY);
            snapped = true;
        }
        handlePostTouchScrolling();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Runs the scroller's fling; overX and overY are the distances it may run past the bounds.
     */
    protected void flingScroller(int velocityX, int velocityY, int startX, int startY, int minX, int maxX,
                                 int minY, int maxY, int overX, int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    /**
     * Whether the end of a scroll is watched for; paging needs it to settle on a page.
     */
    protected boolean shouldNotifyScrollEnd() {
        return isSnapping();
    }

    /**
     * Called once when a scroll that followed a touch or a fling has stopped.
     */
    protected void onMomentumScrollEnd() {
    }

    private void handlePostTouchScrolling() {
        if (handlingPostTouch || !shouldNotifyScrollEnd()) {
            return;
        }
        handlingPostTouch = true;
        lastPostTouchX = getScrollX();
        lastPostTouchY = getScrollY();
        ViewCompat.postOnAnimationDelayed(this, postTouchRunnable, POST_TOUCH_DELAY_MS);
    }

    private boolean isSnapping() {
        return pagingEnabled || snapInterval > 0 || snapOffsets != null;
    }

    /**
     * The snap point nearest to position on one axis. Offsets apply to the main axis, the one the
     * content scrolls along (vertical unless only the horizontal one has a range).
     */
    private int snapTarget(int position, int max, boolean horizontalAxis) {
        if (max <= 0) {
            return 0;
        }
        int target = position;
        boolean mainAxis = horizontalAxis == (getMaxScrollY() == 0);
        if (snapOffsets != null && mainAxis) {
            int distance = Integer.MAX_VALUE;
            for (int offset : snapOffsets) {
                if (Math.abs(offset - position) < distance) {
                    distance = Math.abs(offset - position);
                    target = offset;
                }
            }
        } else {
            int page = snapInterval > 0 ? snapInterval : horizontalAxis
                    ? getWidth() - getPaddingLeft() - getPaddingRight()
                    : getHeight() - getPaddingTop() - getPaddingBottom();
            if (page > 0) {
                target = Math.round(position / (float) page) * page;
            }
        }
        return Math.max(0, Math.min(target, max));
    }

    private void smoothScrollTo(int x, int y) {
        scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private int getMaxScrollX() {
        View child = getChildAt(0);
        return child == null ? 0 : Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int getMaxScrollY() {
        View child = getChildAt(0);
        return child == null ? 0 : Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    /**
     * As in ScrollView, a position beyond the content stops at its end.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), Math.max(0, Math.min(y, getMaxScrollY())));
    }

    /**
     * Moves by up to dx, dy within the content and returns what was used.
     */
    private void scrollWithin(int dx, int dy, int[] used) {
        int x = Math.max(0, Math.min(getScrollX() + dx, getMaxScrollX()));
        int y = Math.max(0, Math.min(getScrollY() + dy, getMaxScrollY()));
        used[0] = x - getScrollX();
        used[1] = y - getScrollY();
        scrollTo(x, y);
    }

    /**
     * The content is the range that canScrollVertically reads (ScrollScreenshot pages down while
     * it says more lies below).
     */
    @Override
    protected int computeVerticalScrollRange() {
        return getHeight() + getMaxScrollY();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            onOverScrolled(scroller.getCurrX(), scroller.getCurrY(), false, false);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        scrollTo(scrollX, scrollY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // A touch on a running fling catches it.
                dragging = !scroller.isFinished();
                scroller.abortAnimation();
                startNestedScroll(View.SCROLL_AXIS_HORIZONTAL | View.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - lastX);
                float dy = Math.abs(ev.getY() - lastY);
                if ((dx > touchSlop && getMaxScrollX() > 0) || (dy > touchSlop && getMaxScrollY() > 0)) {
                    dragging = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                stopNestedScroll();
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                scroller.abortAnimation();
                startNestedScroll(View.SCROLL_AXIS_HORIZONTAL | View.SCROLL_AXIS_VERTICAL);
                return true;
            case MotionEvent.ACTION_MOVE: {
                int dx = Math.round(lastX - ev.getX());
                int dy = Math.round(lastY - ev.getY());
                lastX = ev.getX();
                lastY = ev.getY();
                dragging = true;
                // The nested parent takes its share first, this view the rest, the parent what is left.
                if (dispatchNestedPreScroll(dx, dy, scrollConsumed, null)) {
                    dx -= scrollConsumed[0];
                    dy -= scrollConsumed[1];
                }
                scrollWithin(dx, dy, scrollConsumed);
                dispatchNestedScroll(scrollConsumed[0], scrollConsumed[1], dx - scrollConsumed[0], dy - scrollConsumed[1], null);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityX = -Math.round(velocityTracker.getXVelocity());
                int velocityY = -Math.round(velocityTracker.getYVelocity());
                if (dragging && (Math.abs(velocityX) > minFlingVelocity || Math.abs(velocityY) > minFlingVelocity)
                        && !dispatchNestedPreFling(velocityX, velocityY)) {
                    dispatchNestedFling(velocityX, velocityY, true);
                    fling(velocityX, velocityY);
                } else if (dragging) {
                    snapped = false;
                    handlePostTouchScrolling();
                }
                endTouch();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void endTouch() {
        dragging = false;
        velocityTracker.recycle();
        velocityTracker = null;
        stopNestedScroll();
    }

    // Nested scrolling parent: the platform calls and the typed androidx calls meet in one method each.

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        return onStartNestedScroll(child, target, axes);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return scrollEnabled;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        parentHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
        startNestedScroll(nestedScrollAxes);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        onNestedPreScroll(target, dx, dy, consumed);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        dispatchNestedPreScroll(dx, dy, consumed, null);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, ViewCompat.TYPE_TOUCH);
    }

    /**
     * The child's leftover distance scrolls this view; what is still left goes to the parent.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        int[] used = new int[2];
        scrollWithin(dxUnconsumed, dyUnconsumed, used);
        dispatchNestedScroll(used[0], used[1], dxUnconsumed - used[0], dyUnconsumed - used[1], null);
    }

    @Override
    public void onStopNestedScroll(View child) {
        onStopNestedScroll(child, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        parentHelper.onStopNestedScroll(target, type);
        stopNestedScroll();
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (consumed) {
            return false;
        }
        dispatchNestedFling(velocityX, velocityY, true);
        fling(Math.round(velocityX), Math.round(velocityY));
        return true;
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }
}
