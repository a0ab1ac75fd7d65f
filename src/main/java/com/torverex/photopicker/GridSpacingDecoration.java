/*
 * Adds gaps of spacing pixels between grid cells. Each cell outside the first column is offset on
 * the left, and each cell outside the first row is offset on the top, so the outer edges get no
 * gap.
 */
package com.torverex.photopicker;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;


    public GridSpacingDecoration(int mSpanCount, int mSpacing) {
        this.spanCount = mSpanCount;
        this.spacing = mSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);// item position
        // With spanCount 4, position 5 is in column 1 of the second row, so it gets both offsets.
        // Position 0 gets neither.
        int column = position % spanCount;// item column
        if (column > 0) {
            outRect.left = spacing;
        }
        if (position >= spanCount) {
            // item top
            outRect.top = spacing;
        }
    }
}
