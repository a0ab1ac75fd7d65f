/*
 * Keeps a group of RecyclerViews scrolling together. The view whose scroll state leaves idle
 * becomes the active one, and its onScrolled deltas are replayed on every other view with
 * scrollBy. Touches on the other views are intercepted meanwhile. When a view goes idle the active
 * view is cleared and onScrollSettled runs.
 */
package com.torverex.base.util;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScrollSynchronizer {

    /**
     * Replaced by the constructor argument; the varargs form passes a fixed-size list backed by
     * the array.
     */
    private List<RecyclerView> views = new ArrayList<RecyclerView>();
    /**
     * Null while nothing is scrolling. Written by the shared scroll listener and read by the touch
     * interceptor.
     */
    private RecyclerView activeView = null;

    public ScrollSynchronizer(RecyclerView... views) {
        this(Arrays.asList(views));
    }

    public ScrollSynchronizer(List<RecyclerView> views) {
        this.views = views;
        attachListeners();
    }

    /**
     * 为所有同步的 RecyclerView 添加滚动和触摸监听器。
     * 确保同一时刻只有一个视图处于激活（滚动）状态。
     */
    private void attachListeners() {
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 当滚动停止时，清除激活视图
                    clearActiveView();
                    onScrollSettled();
                } else {
                    // 将当前滚动的视图设置为激活视图
                    activeView = recyclerView;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Stops the parent from taking over the gesture, for every view that scrolls,
                // followers included.
                recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                // Followers also get onScrolled from scrollBy. Only the active view's deltas are
                // forwarded, so those calls do not echo back.
                if (activeView != recyclerView) return;
                // 同步所有其他视图的滚动
                for (RecyclerView view : views) {
                    if (view != recyclerView) {
                        view.scrollBy(dx, dy);
                    }
                }
            }
        };

        RecyclerView.SimpleOnItemTouchListener touchInterceptor = new RecyclerView.SimpleOnItemTouchListener() {
            // With no active view nothing is intercepted, so any view can start the next scroll.
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // 仅允许当前激活的视图处理触摸事件
                return activeView != rv && activeView != null;
            }
        };

        // The same listener instances are shared by all views, so they all read and write one
        // activeView.
        for (RecyclerView view : views) {
            // 设置触摸拦截器（阻止非激活视图响应触摸）
            view.addOnItemTouchListener(touchInterceptor);
            // 添加滚动监听器
            view.addOnScrollListener(scrollListener);
        }
    }

    private void clearActiveView() {
        activeView = null;
    }

    /**
     * Runs after activeView is cleared, each time any view reports the idle state.
     */
    public void onScrollSettled() {
        // This can be overridden to perform actions when the scrolling has settled
    }
}
