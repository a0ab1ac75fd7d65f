/*
 * A RecyclerView for report pages that clips each child to rounded corners taken from the CellData
 * stored in its tag. It also acts as both a nested-scroll child and parent. When an inner view
 * scrolls, the distance is first offered to ancestors, with distances adjusted for this view's
 * scale, and any leftover is applied to this view with scrollBy. A ChartViewRecycler is installed
 * as the view cache extension, and releaseCache empties it and detaches the adapter.
 */
package com.torverex.report.module.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.react.uimanager.ReactCompoundView;
import com.torverex.base.IFLogger;
import com.torverex.base.widget.ScrollBlockRecyclerView;
import com.torverex.report.ResourceIds;
import com.torverex.report.border.TableReportView;
import com.torverex.report.border.model.CellBorders;
import com.torverex.report.border.model.CellData;
import com.torverex.report.border.model.CornerStyle;

import java.lang.reflect.Method;

import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParentHelper;

public class PageRecyclerView extends ScrollBlockRecyclerView implements ReactCompoundView, NestedScrollingParent2 {
    /**
     * A single Path reused for every clipped child, reset before each use so no allocation happens
     * while drawing.
     */
    private Path clipPath = new Path();
    private NestedScrollingParentHelper nestedScrollHelper;
    /**
     * Also exposed through getReportCacheExtension and released in releaseCache.
     */
    private ChartViewRecycler reportCache;

    public PageRecyclerView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PageRecyclerView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);

        //取消滚动的颜色渐变
        setOverScrollMode(OVER_SCROLL_NEVER);

        initCache();
    }

    /**
     * Child bounds are in this view's coordinates, so the clip is the child's rectangle with
     * rounded corners. save and restore confine the clip to this one child so the next child draws
     * unclipped.
     */
    private boolean drawClippedChild(Canvas canvas, View child, long drawingTime, float[] radii) {
        int cl = child.getLeft();
        int ct = child.getTop();
        int cr = child.getRight();
        int cb = child.getBottom();

        canvas.save();

        clipPath.reset();
        clipPath.addRoundRect(cl, ct, cr, cb, radii, Path.Direction.CW);
        canvas.clipPath(clipPath);

        boolean b = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return b;
    }

    /**
     * Path.addRoundRect takes eight values as x and y pairs for top-left, top-right, bottom-right
     * and bottom-left. For example, radius 12 with topLeft and bottomRight set gives
     * {12,12,0,0,12,12,0,0}. A tag that is not a CellData, or one with no borders or radius, gives
     * all zeros, so no clipping happens.
     */
    private float[] getCornerRadii(View child) {
        Object tag = child.getTag(ResourceIds.abp_view_tag);
        float[] radii = {0, 0, 0, 0, 0, 0, 0, 0};
        if (tag instanceof CellData) {
            CellBorders borders = ((CellData) tag).getBorders();
            if (borders != null) {
                CornerStyle cornerStyle = borders.getBorderRadius();
                if (cornerStyle != null) {
                    int radius = cornerStyle.getRadius();
                    if (cornerStyle.isTopLeft()) {
                        radii[0] = radii[1] = radius;
                    }
                    if (cornerStyle.isTopRight()) {
                        radii[2] = radii[3] = radius;
                    }
                    if (cornerStyle.isBottomRight()) {
                        radii[4] = radii[5] = radius;
                    }
                    if (cornerStyle.isBottomLeft()) {
                        radii[6] = radii[7] = radius;
                    }
                }
            }
        }
        return radii;
    }

    private void initCache() {
        nestedScrollHelper = new NestedScrollingParentHelper(this);

        //预加载
        setItemViewCacheSize(50);
        //不刷新ReyclewrView大小
        setHasFixedSize(true);
        // The extension is consulted before the normal recycled pool when a view is needed for a
        // position.
        reportCache = new ChartViewRecycler();
        setViewCacheExtension(reportCache);
    }

    private boolean shouldClipCorners(float[] radii) {
        // The float-bounds addRoundRect used in drawClippedChild is available from API 21, so
        // older versions skip clipping.
        int sdkVersion = Build.VERSION.SDK_INT;
        // 禁用API24的圆角绘制
        if (sdkVersion < Build.VERSION_CODES.LOLLIPOP || sdkVersion == Build.VERSION_CODES.N) {
            return false;
        }
        // Only the x value of each corner is checked, because the two values of a pair are always
        // set together.
        return radii[0] != 0 || radii[2] != 0 || radii[4] != 0 || radii[6] != 0;
    }

    /**
     * Reaches RecyclerView's private setScrollState through reflection. 0 is the idle state and 1
     * is dragging. Any failure is logged and the state is left unchanged.
     */
    private void setScrollState(int state) {
        try {
            Class<?> aClass = Class.forName("androidx.recyclerview.widget.RecyclerView");
            Method method = aClass.getDeclaredMethod("setScrollState", int.class);
            method.setAccessible(true);
            method.invoke(this, state);
        } catch (Exception e) {
            IFLogger.error("PageRecyclerView setScrollState Error" + e);
        }
    }

    /**
     * Releases the cached views before the adapter is removed.
     */
    public void releaseCache() {
        reportCache.releaseAll();
        setAdapter(null);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        boolean dispatch = super.dispatchNestedPreScroll(Math.round(dx * scaleX), Math.round(dy * scaleY), consumed, offsetInWindow, type);
        if (consumed != null) {
            consumed[0] = Math.round(consumed[0] / scaleX);
            consumed[1] = Math.round(consumed[1] / scaleY);
        }
        if (offsetInWindow != null) {
            offsetInWindow[0] = Math.round(offsetInWindow[0] / scaleX);
            offsetInWindow[1] = Math.round(offsetInWindow[1] / scaleY);
        }
        return dispatch;
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type) {
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        boolean dispatch = super.dispatchNestedScroll(dxConsumed, dyConsumed, Math.round(dxUnconsumed * scaleX), Math.round(dyUnconsumed * scaleY), offsetInWindow, type);
        if (offsetInWindow != null) {
            offsetInWindow[0] = Math.round(offsetInWindow[0] / scaleX);
            offsetInWindow[1] = Math.round(offsetInWindow[1] / scaleY);
        }
        return dispatch;
    }

    @Override
    public int reactTagForTouch(float pX, float pY) {
        return (this.getParent() instanceof TableReportView) ? ((TableReportView) this.getParent()).getId() : getId();
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // The non-typed overloads delegate with type 0, the touch type.
        return dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, 0);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, 0);
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        float[] radii = getCornerRadii(child);
        if (shouldClipCorners(radii)) {
            return drawClippedChild(canvas, child, drawingTime, radii);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public int getNestedScrollAxes() {
        return nestedScrollHelper.getNestedScrollAxes();
    }

    public ChartViewRecycler getReportCacheExtension() {
        return reportCache;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        if (scaleX > 1 || scaleY > 1) {
            dxUnconsumed = Math.round(dxUnconsumed / scaleX);
            dyUnconsumed = Math.round(dyUnconsumed / scaleY);
        }
        if (dxUnconsumed > 0 || dyUnconsumed > 0) {
            setScrollState(1);
        }
        scrollBy(dxUnconsumed, dyUnconsumed);

    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        return true;
    }

    /**
     * Accepting a child's nested scroll also starts one from this view, so dispatchNestedPreScroll and dispatchNestedScroll have ancestors
     * to pass distances to.
     */
    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        // Halts any fling already running here so it does not fight the new nested scroll.
        stopScroll();
        nestedScrollHelper.onNestedScrollAccepted(child, target, axes);
        // 水平与垂直方向
        startNestedScroll(3);
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        nestedScrollHelper.onStopNestedScroll(target);
        // Type 1 is the non-touch type used while flinging. When it ends, the scroll state is
        // reset to idle.
        if (type == 1) {
            setScrollState(0);
        }
        // Ends the nested scroll this view started in onNestedScrollAccepted, keeping start and
        // stop paired.
        stopNestedScroll();
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        // Re-dispatch up the tree by default
        dispatchNestedPreScroll(dx, dy, consumed, null, type);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (!consumed) {
            final boolean canScroll = canScrollHorizontally((int) velocityX) || canScrollVertically((int) velocityY);
            if (!dispatchNestedPreFling(velocityX, velocityY)) {
                dispatchNestedFling(velocityX, velocityY, canScroll);
                if (canScroll) {
                    fling((int) velocityX, (int) velocityY);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Re-dispatch up the tree by default
        onNestedPreScroll(target, dx, dy, consumed, 0);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, 0);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        onNestedScrollAccepted(child, target, axes, 0);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return onStartNestedScroll(child, target, nestedScrollAxes, 0);
    }

    @Override
    public void onStopNestedScroll(View target) {
        onStopNestedScroll(target, 0);
    }
}
