/*
 * Keeps the scroll position of the fourth RecyclerView in a synchronized group and tells a
 * listener when scrolling settles. Because RecyclerView has no absolute offset, updateOffsets
 * rebuilds it from the first visible cell: the sizes of all rows and columns before it plus how
 * far that cell is pushed past the edge.
 */
package com.torverex.report.module.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torverex.base.util.ScrollSynchronizer;
import com.torverex.base.widget.TableLayoutManager;
import com.torverex.report.border.TableReportView;

public class PageScrollTracker extends ScrollSynchronizer {
    private final PageRecyclerView recyclerView;
    private int scrollX = 0;
    private int scrollY = 0;

    public TableReportView.OnPositionChangeListener listener;

    public PageScrollTracker(TableReportView.OnPositionChangeListener listener, RecyclerView... children) {
        super(children);
        this.listener = listener;
        // The constructor needs at least four children, and the one at index 3 must be a
        // PageRecyclerView.
        this.recyclerView = (PageRecyclerView) children[3];
    }

    @Override
    public void onScrollSettled() {
        // Offsets are recomputed before the listener is called, so it gets the settled position.
        updateOffsets();
        listener.onPositionChange(getScrollX(), getScrollY());
    }

    public void updateOffsets() {
        TableLayoutManager lm = (TableLayoutManager) recyclerView.getLayoutManager();
        // With no layout manager or no visible child, the last computed offsets are kept.
        if (lm == null) return;

        View firstChild = lm.getFirstVisibleChild();
        if (firstChild == null) return;

        int leftIndex = lm.getPosition(firstChild);
        int left = firstChild.getLeft();
        int top = firstChild.getTop();

        int row = lm.getRow(leftIndex);
        int col = lm.getColumn(leftIndex);

        TableLayoutManager.SizeProvider provider = lm.getSizeProvider();

        int sx = 0;
        int sy = 0;

        // Example: first visible cell in row 2 with row heights 30 and 40 and top -5 gives scrollY
        // 70 + 5 = 75.
        for (int i = 0; i < row; i++) {
            sy += provider.computeRowHeight(i);
        }

        for (int i = 0; i < col; i++) {
            sx += provider.computeColumnWidth(i);
        }

        sx += Math.abs(left);
        sy += Math.abs(top);

        scrollX = sx;
        scrollY = sy;
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }
}
