/*
 * Coalesces requests for a manual measure and layout of one view into a single posted runnable.
 * getOrCreate keeps one requester per view in the tag keyed by DrawableIds.resId. request posts
 * only when no pass is pending, and cancel removes a pending one.
 */
package com.torverex.base.remeasure;

import android.view.View;

import com.torverex.base.DrawableIds;

public class LayoutRequester {
    private boolean pending;
    // Forces a measure and layout pass at the view's current size
    private final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first, so a request made during this pass posts another one.
            LayoutRequester.this.pending = false;
            // Re-measures with EXACTLY specs at the view's current width and height, then lays it
            // out at its current bounds, so its children are arranged again without the view
            // changing size.
            LayoutRequester.this.view.measure(View.MeasureSpec.makeMeasureSpec(LayoutRequester.this.view.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(LayoutRequester.this.view.getHeight(), View.MeasureSpec.EXACTLY));
            LayoutRequester.this.view.layout(LayoutRequester.this.view.getLeft(), LayoutRequester.this.view.getTop(), LayoutRequester.this.view.getRight(), LayoutRequester.this.view.getBottom());
        }
    };
    private View view;

    public LayoutRequester(View view) {
        this.view = view;
    }

    public static LayoutRequester getOrCreate(View view) {
        LayoutRequester requester = (LayoutRequester) view.getTag(DrawableIds.resId);
        if (requester == null) {
            int i = DrawableIds.resId;
            requester = new LayoutRequester(view);
            view.setTag(i, requester);
        }
        return requester;
    }

    public void request() {
        if (!pending) {
            pending = true;
            view.post(layoutRunnable);
        }
    }

    public void cancel() {
        if (pending) {
            pending = false;
            view.removeCallbacks(layoutRunnable);
        }
    }
}
