/*
 * Base class for supplying FlowLayout children. Subclasses create, bind and count item views;
 * populate rebuilds the layout's children from them, and rebindAll or bindItem rebind existing
 * children by index. rebindAll, populate and bindItem each return without effect until a layout is
 * attached.
 */
package com.torverex.flowlayout;

import android.view.View;
import android.view.ViewGroup;

/**
 * description：等同与Android的RecycleViewAdapter
 */

public abstract class LayoutAdapter {

    public  abstract  View createView(int position);
    public  abstract  void bindView(View view,int position);
    public  abstract  int getItemCount();
    private FlowLayout mFlowLayout;

    /**
     * Keeps only the first layout given; later calls are ignored.
     */
    public void setFlowLayout(FlowLayout flowLayout){
        if (mFlowLayout == null){
            this.mFlowLayout = flowLayout;
        }
    }


    public void rebindAll() {
        if (mFlowLayout == null) {
            return;
        }
        int childCount = getItemCount();
        for (int i = 0; i < childCount; i++) {
            bindItem(i);
        }
    }
    public  void populate(){
        if (mFlowLayout == null) return;
        // Drops every existing child, so each populate creates all views anew.
        mFlowLayout.removeAllViews();
        int childCount = getItemCount();
        for (int i = 0; i < childCount; i++) {
            View child = createView(i);
            // FlowLayout casts each child's params to MarginLayoutParams.
            child.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT));
            bindView(child, i);
            mFlowLayout.addView(child);
        }
    }

    public  void bindItem(int index){
        if (mFlowLayout == null) return;

        View child = mFlowLayout.getChildAt(index);
        // getChildAt returns null past the last child, so indices beyond the current children are
        // skipped.
        if (child != null) {
            bindView(child, index);
        }
    }
}
