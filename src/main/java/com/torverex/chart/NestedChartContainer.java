/*
 * A FrameLayout that holds a pooled ChartWebView filling it, and acts as both a nested-scroll
 * parent and a nested-scroll child. It accepts every nested scroll started by a descendant and
 * relays start, pre-scroll, scroll and stop to its own ancestors through
 * NestedScrollingChildHelper, passing consumed distances through unchanged. setVisible hides the
 * chart while keeping its layout space.
 */
package com.torverex.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParentHelper;

public class NestedChartContainer extends FrameLayout implements androidx.core.view.NestedScrollingChild2, NestedScrollingParent2 {

    private ChartWebView chartView;
    private NestedScrollingParentHelper parentHelper;
    private androidx.core.view.NestedScrollingChildHelper childHelper;

    public NestedChartContainer(Context context) {
        this(context, null);
    }

    public NestedChartContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here, so both helpers exist before initChart enables nested
     * scrolling.
     */
    public NestedChartContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parentHelper = new NestedScrollingParentHelper(this);
        childHelper = new androidx.core.view.NestedScrollingChildHelper(this);

        initChart(context);
    }

    private void initChart(Context context) {
        chartView = FChartPool.INSTANCE.obtain(context);
        LayoutParams layoutParams = new LayoutParams(-1, -1);
        addView(chartView, layoutParams);

        // The child helper dispatches nothing to ancestors unless nested scrolling is enabled.
        setNestedScrollingEnabled(true);
    }

    public ChartWebView getChartView() {
        return chartView;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null, type);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type);
        // Accepting a descendant's scroll starts a matching scroll upward on both axes, so later
        // pre-scroll and scroll calls have a parent to reach.
        startNestedScroll(SCROLL_AXIS_HORIZONTAL | SCROLL_AXIS_VERTICAL, type);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // Every descendant scroll is accepted, whatever its axes.
        return true;
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        parentHelper.onStopNestedScroll(target, type);
        // After parentHelper.onStopNestedScroll, stopNestedScroll also runs with the same type.
        stopNestedScroll(type);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        // Ancestors fill the same consumed array, so the descendant learns how much they used.
        dispatchNestedPreScroll(dx, dy, consumed, null, type);
    }

    @Override
    public void stopNestedScroll(int type) {
        childHelper.stopNestedScroll(type);
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    public boolean startNestedScroll(int axes, int type) {
        return childHelper.startNestedScroll(axes, type);
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {
        return childHelper.hasNestedScrollingParent(type);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    public void setVisible(boolean visible) {
        // INVISIBLE hides the chart but keeps its layout space, unlike GONE.
        chartView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
