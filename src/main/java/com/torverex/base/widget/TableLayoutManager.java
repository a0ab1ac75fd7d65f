/*
 * Lays out RecyclerView items as a table that scrolls on both axes, where adapter position = row *
 * spanCount + column and a caching SizeProvider gives each column's width and each row's height.
 * Attached views are tracked in two places: in rows, a list of Row objects each holding one grid
 * row's views in column order, and in layoutState.scrapViews, a position-keyed map for views
 * placed outside any Row. onLayoutChildren picks an anchor cell, detaches all views and fills rows
 * downward from it. Each scroll first aims layoutState at one edge through updateLayoutState. fill
 * then adds columns or rows there and recycles views past the opposite edge, and every tracked
 * view is shifted.
 */
package com.torverex.base.widget;

import android.graphics.Rect;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pools;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal scroll places new views only into Row objects that already exist. A vertical scroll
 * places them only into newly created Row objects.
 */
public class TableLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Marks an absent position: no pending scroll target, no anchor, or no further cell in a fill
     * direction, which makes LayoutState.hasMore false.
     */
    private static final int NO_POSITION = -1;
    /**
     * Marks an unset offset. A scrollingOffset equal to it tells fill to skip recycling, which is
     * the state onLayoutChildren leaves after layoutState.reset().
     */
    private static final int INVALID_OFFSET = Integer.MIN_VALUE;

    /**
     * Columns per grid row. getRow, getColumn and getPositionOf divide or multiply by it, so
     * layout relies on a positive value. setSpanCount clears the size caches, and also the rows
     * when the value changes.
     */
    private int spanCount = 1;
    /**
     * 0 leaves both canScrollHorizontally() and canScrollVertically() true. 2 makes canScrollHorizontally() false, and 1 makes canScrollVertically() false.
     */
    private int scrollDirection = 0;
    private SizeProvider sizeProvider = new DefaultSizeProvider();

    /**
     * Fixed sizes used until setSizeProvider is called: every column is 200 wide and every row 80
     * high, so with spanCount 5 a full row is 1000 wide.
     */
    private static class DefaultSizeProvider extends SizeProvider {
        @Override
        public int computeColumnWidth(int column) {
            return 200;
        }

        @Override
        public int computeRowHeight(int row) {
            return 80;
        }
    }


    /**
     * Subclasses supply raw sizes, and the package-private getters memoize them in
     * SparseIntArrays; those getters are what the layout manager calls. -1 is the cache-miss
     * marker, so a computed size of -1 is recomputed on each call. The caches have no size limit
     * and are emptied by clearCache, which the layout manager calls from each of its overridden
     * adapter callbacks and on span count changes.
     */
    public static abstract class SizeProvider {
        private SparseIntArray columnWidthCache = new SparseIntArray();
        private SparseIntArray rowHeightCache = new SparseIntArray();
        /**
         * Span totals are keyed by the item's adapter position, not by starting index and length,
         * so a cached total holds only while that position keeps the same span. getColumnsWidth
         * and getRowsHeight bypass these two maps when the span is 1.
         */
        private SparseIntArray columnsWidthCache = new SparseIntArray();
        private SparseIntArray rowsHeightCache = new SparseIntArray();

        /**
         * When false, every getter calls the compute methods directly, so no cache is read or
         * filled and span totals are summed on each call.
         */
        private boolean cacheEnabled = true;


        public abstract int computeColumnWidth(int column);

        public abstract int computeRowHeight(int row);

        /**
         * Returns the cached height for row, computing and storing it on the first request after
         * clearCache.
         */
        int getRowHeight(int row) {
            if (!cacheEnabled) {
                return computeRowHeight(row);
            }

            int result = rowHeightCache.get(row, -1);
            if (result != -1) {
                return result;
            }

            result = computeRowHeight(row);
            rowHeightCache.put(row, result);
            return result;
        }

        int getColumnWidth(int column) {
            if (!cacheEnabled) {
                return computeColumnWidth(column);
            }

            int result = columnWidthCache.get(column, -1);
            if (result != -1) {
                return result;
            }

            result = computeColumnWidth(column);
            columnWidthCache.put(column, result);
            return result;
        }

        /**
         * Sums the heights of rows row through row + length - 1. Example with 80-high rows: row 2,
         * length 3 gives 240, stored under position so the next call for that item skips the loop.
         * Length 1 is served from the per-row cache instead, and length 0 sums nothing and yields
         * 0.
         */
        int getRowsHeight(int row, int length, int position) {
            if (!cacheEnabled) {
                int result = 0;
                for (int i = row; i < row + length; i++) {
                    result = result + computeRowHeight(i);
                }
                return result;
            }

            if (length == 1) {
                return getRowHeight(row);
            }

            int result = rowsHeightCache.get(position, -1);
            if (result != -1) {
                return result;
            }

            result = 0;
            for (int i = row; i < row + length; i++) {
                result = result + getRowHeight(i);
            }
            rowsHeightCache.put(position, result);
            return result;
        }

        /**
         * Width counterpart of getRowsHeight: columns column through column + length - 1 are
         * added. Example with 200-wide columns: column 3, length 2 gives 400, cached under
         * position.
         */
        int getColumnsWidth(int column, int length, int position) {
            if (!cacheEnabled) {
                int result = 0;
                for (int i = column; i < column + length; i++) {
                    result = result + computeColumnWidth(i);
                }
                return result;
            }
            if (length == 1) {
                return getColumnWidth(column);
            }

            int result = columnsWidthCache.get(position, -1);
            if (result != -1) {
                return result;
            }

            result = 0;
            for (int i = column; i < column + length; i++) {
                result = result + getColumnWidth(i);
            }
            columnsWidthCache.put(position, result);
            return result;
        }

        /**
         * Empties all four maps, so the next lookup of any size calls computeColumnWidth or
         * computeRowHeight again.
         */
        void clearCache() {
            columnWidthCache.clear();
            rowHeightCache.clear();
            columnsWidthCache.clear();
            rowsHeightCache.clear();
        }

    }

    /**
     * columnSpan and rowSpan are set through the public setters. columnIndex and rowIndex are
     * filled in by assignCellPosition each time the view is laid out. fullSpan together with
     * position asks layoutSpanningItem to place a second view.
     */
    public static class TableLayoutParams extends RecyclerView.LayoutParams {
        int columnSpan = 1;
        int rowSpan = 1;
        /**
         * These stay -1 until assignCellPosition runs for the view. After that they hold the cell
         * derived from getPosition(view).
         */
        int rowIndex = -1;
        int columnIndex = -1;
        /**
         * Not this view's own adapter position: layoutSpanningItem reads it as the adapter
         * position of another view to place when fullSpan is set.
         */
        int position = -1;
        boolean fullSpan;

        public int getPosition() {
            return position;
        }

        public boolean isFullSpan() {
            return fullSpan;
        }

        public void setColumnSpan(int columnSpan) {
            this.columnSpan = columnSpan;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setRowSpan(int rowSpan) {
            this.rowSpan = rowSpan;
        }

        public void setFullSpan(boolean fullSpan) {
            this.fullSpan = fullSpan;
        }

        /**
         * WRAP_CONTENT is only a starting value. assignCellPosition overwrites width and height
         * with the summed column widths and row heights before each measure.
         */
        public TableLayoutParams() {
            super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        public TableLayoutParams(int width, int height) {
            super(width, height);
        }

        public TableLayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public TableLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }


    }

    /**
     * One grid row of attached views in ascending column order. Edges are cached lazily, with
     * Integer.MIN_VALUE meaning not yet computed. top comes from the first view and bottom from
     * the last, and the offset methods shift cached values so they stay in step with moved views.
     */
    private class Row {
        ArrayList<View> views = new ArrayList<>();
        int top = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        int left = Integer.MIN_VALUE;
        int right = Integer.MIN_VALUE;

        /**
         * Appending changes the last view, so the cached right edge is dropped. left is dropped
         * too when this is the row's first view.
         */
        void addView(View view) {
            views.add(view);
            right = Integer.MIN_VALUE;
            if (views.size() == 1) {
                left = Integer.MIN_VALUE;
            }
        }

        /**
         * Takes the last view's decorated top plus one row height from the provider, so the row
         * must not be empty.
         */
        void computeBottom() {
            View view = views.get(views.size() - 1);
            bottom = getItemBottom(view);
        }

        void computeTop() {
            View view = views.get(0);
            top = getDecoratedTop(view);
        }

        void removeAll() {
            views.clear();
            resetEdges();
        }

        View getFirstView() {
            if (views.isEmpty()) {
                return null;
            } else {
                return views.get(0);
            }
        }

        /**
         * Returns -1 for an empty row. Otherwise it returns the adapter position of the leftmost
         * view, read through the enclosing LayoutManager's getPosition.
         */
        int getFirstPosition() {
            View view = getFirstView();
            if (view == null) {
                return -1;
            } else {
                return getPosition(view);
            }
        }

        View getLastView() {
            if (views.isEmpty()) {
                return null;
            } else {
                return views.get(views.size() - 1);
            }
        }

        int getLastPosition() {
            View view = getLastView();
            if (view == null) {
                return -1;
            } else {
                return getPosition(view);
            }
        }

        /**
         * Computed on first use and reused until resetEdges clears it or shiftEdges moves it.
         */
        public int getBottom() {
            if (bottom != Integer.MIN_VALUE) {
                return bottom;
            }
            computeBottom();
            return bottom;
        }

        public int getTop() {
            if (top != Integer.MIN_VALUE) {
                return top;
            }
            computeTop();
            return top;
        }

        void resetEdges() {
            left = Integer.MIN_VALUE;
            right = Integer.MIN_VALUE;
            top = Integer.MIN_VALUE;
            bottom = Integer.MIN_VALUE;
        }

        boolean isEmpty() {
            return views.isEmpty();
        }

        /**
         * Unset edges stay at Integer.MIN_VALUE rather than being moved, so they are still
         * recomputed from the views on the next read.
         */
        void shiftEdges(int dx, int dy) {
            if (left != Integer.MIN_VALUE) {
                left = left + dx;
            }
            if (right != Integer.MIN_VALUE) {
                right = right + dx;
            }
            if (top != Integer.MIN_VALUE) {
                top = top + dy;
            }
            if (bottom != Integer.MIN_VALUE) {
                bottom = bottom + dy;
            }
        }

        /**
         * Used when filling leftwards so the row keeps ascending column order. The first view
         * changes, so left is dropped, and right too when the row was empty.
         */
        void addViewAtStart(View view) {
            views.add(0, view);
            left = Integer.MIN_VALUE;
            if (views.size() == 1) {
                right = Integer.MIN_VALUE;
            }
        }
    }

    private LayoutState layoutState;
    /**
     * rows.get(0) is the topmost tracked row, and its first view is the first visible child; the
     * last row's last view is the last visible child. findViewByPosition and updateLayoutState
     * rely on this order.
     */
    private List<Row> rows = new ArrayList<Row>();
    /**
     * Reused on each onLayoutChildren pass; reset() is called before updateAnchor fills it.
     */
    private final AnchorInfo anchorInfo = new AnchorInfo();

    /**
     * Set by setPendingScrollPosition and consumed by updateAnchorFromPending on the next pass
     * that is not a pre-layout. The offsets are relative to the padding.
     */
    private int pendingPosition = NO_POSITION;
    private int pendingLeft = INVALID_OFFSET;
    private int pendingTop = INVALID_OFFSET;

    private List<?> pendingItems = new ArrayList<>();

    /**
     * Rects for child frames come from this pool and go back after layoutDecoratedWithMargins, so
     * once the pool is warm a fill does not allocate a Rect per cell.
     */
    private RectPool rectPool = new RectPool();

    /**
     * Scratch lists reused across calls. rowViews and rowRects belong to layoutNewRow.
     * viewsToRecycle and indicesToRemove are cleared and refilled by each recycle method.
     */
    private List<View> rowViews = new ArrayList<View>();
    private List<View> viewsToRecycle = new ArrayList<View>();
    private List<Integer> indicesToRemove = new ArrayList<Integer>();
    private List<Rect> rowRects = new ArrayList<Rect>();

    /**
     * Holds the positions placed during the current row or column chunk. It is cleared at the
     * start of layoutNewRow and fillExistingRow and read by layoutSpanningItem.
     */
    private PositionTracker positionTracker = new PositionTracker();


    public TableLayoutManager() {
        initLayoutState();
    }

    /**
     * Inverse of getRow and getColumn. Example: spanCount 5, row 2, column 3 gives 13.
     */
    private int getPositionOf(int row, int column) {
        return row * spanCount + column;
    }

    public int getSpanCount() {
        return spanCount;
    }

    private int getContentRight() {
        return getWidth() - getPaddingRight();
    }

    /**
     * Java's % and / truncate toward zero. With spanCount 5, position 13 gives column 3 and row 2,
     * while -1 gives column -1 and row 0. fill checks hasMore before using a negative
     * currentPosition.
     */
    public int getColumn(int position) {
        return position % spanCount;
    }

    public int getRow(int position) {
        return position / spanCount;
    }

    /**
     * Adds the provider's height for the view's rowIndex to getDecoratedTop(view), so a row-spanning view still
     * counts as one row here.
     */
    private int getItemBottom(View view) {
        return getDecoratedTop(view) + getCellHeight(view);
    }

    /**
     * Always one row's height from rowIndex, ignoring rowSpan. getItemBottom, getSpannedHeight and
     * the row recycling use this single-row extent.
     */
    private int getCellHeight(View view) {
        TableLayoutParams params = getTableLayoutParams(view);
        return sizeProvider.getRowHeight(params.rowIndex);
    }

    /**
     * Like getItemBottom, this adds one column's width from columnIndex to the decorated left, so
     * a column-spanning view reports the right edge of its first column.
     */
    private int getItemRight(View view) {
        return getDecoratedLeft(view) + getCellWidth(view);
    }

    private int getContentBottom() {
        return getHeight() - getPaddingBottom();
    }

    private int getCellWidth(View view) {
        TableLayoutParams params = getTableLayoutParams(view);
        return sizeProvider.getColumnWidth(params.columnIndex);
    }

    private void initLayoutState() {
        layoutState = new LayoutState();
    }

    /**
     * Keyed by getPosition(view), so a second view with the same value replaces the first in the map.
     */
    private void addToScrapCache(View view) {
        layoutState.scrapViews.put(getPosition(view), view);
    }

    /**
     * Runs only when a last child exists. A negative gap is passed to scrollHorizontallyBy or
     * scrollVerticallyBy as a negative scroll (LAYOUT_START or LAYOUT_UP).
     */
    private void correctLayoutOverflow(RecyclerView.Recycler recycler, RecyclerView.State state) {
        View lastView = getLastVisibleChild();
        if (lastView == null) {
            return;
        }

        // Example: the last item's right edge at 900 with getContentRight() 1000 gives dx -100.
        // The content is then scrolled by -100 to close the gap, as far as earlier columns allow.
        // dy follows the same rule against getContentBottom().
        int dx = getItemRight(lastView) - getContentRight();
        int dy = getItemBottom(lastView) - getContentBottom();
        if (dx < 0) { //right overflow, need to move content to right
            scrollHorizontallyBy(dx, recycler, state);
        }
        if (dy < 0) {
            scrollVerticallyBy(dy, recycler, state);
        }
    }

    private TableLayoutParams getTableLayoutParams(View view) {
        return (TableLayoutParams) view.getLayoutParams();
    }

    /**
     * Tries the focused child first, then the first visible child. Both go through assignFromView,
     * so the anchor becomes that view's cell at its current decorated left and top.
     */
    private boolean updateAnchorFromFocusedChild(
            RecyclerView.Recycler recycler, RecyclerView.State state, AnchorInfo anchor) {
        if (getChildCount() == 0) {
            return false;
        }
        View focused = getFocusedChild();
        if (focused != null && anchor.isValidFocusedView(focused, state)) {
            anchor.assignFromFocusedView(focused);
            return true;
        }
        View child = getFirstVisibleChild();
        if (child != null && anchor.isValidFocusedView(child, state)) {
            anchor.assignFromView(child);
            return true;
        }

        return false;
    }

    /**
     * A pending position outside 0..state.getItemCount() - 1 is dropped along with its offsets, so it is not
     * retried. If either offset is unset, both fall back to the padding values.
     */
    private boolean updateAnchorFromPending(
            RecyclerView.State state, AnchorInfo anchor) {
        // Pre-layout passes leave the pending target untouched for the real pass that follows.
        if (state.isPreLayout() || pendingPosition == NO_POSITION) {
            return false;
        }
        if (pendingPosition < 0 || pendingPosition >= state.getItemCount()) {
            pendingPosition = NO_POSITION;
            pendingLeft = INVALID_OFFSET;
            pendingTop = INVALID_OFFSET;
            return false;
        }

        // Example: pending position 7 with offsets 10 and 20, and padding 16 on both sides, gives
        // an anchor at left 26, top 36.
        anchor.position = pendingPosition;
        if (pendingLeft == INVALID_OFFSET || pendingTop == INVALID_OFFSET) {
            // left/top not assigned, using padding values
            anchor.left = getPaddingLeft();
            anchor.top = getPaddingTop();
        } else {
            // left/top assigned, so using this values
            anchor.left = getPaddingLeft() + pendingLeft;
            anchor.top = getPaddingTop() + pendingTop;
        }

        return true;
    }

    /**
     * Order of preference: pending scroll target, then the focused or first visible child, then
     * position 0 at getPaddingLeft(), getPaddingTop().
     */
    private void updateAnchor(RecyclerView.Recycler recycler, RecyclerView.State state, AnchorInfo anchor) {
        if (updateAnchorFromPending(state, anchor)) {
            return;
        }

        if (updateAnchorFromFocusedChild(recycler, state, anchor)) {
            return;
        }

        anchor.position = 0;
        anchor.left = getPaddingLeft();
        anchor.top = getPaddingTop();
    }

    /**
     * Prepares layoutState to extend content past one edge by requiredSpace. scrollingOffset is
     * how far the content already reaches past that edge, and only the rest needs new cells.
     * Example for LAYOUT_END: bottom 1030, getContentBottom() 1000, requiredSpace 50 give
     * scrollingOffset 30 and availableHeight 20. With no rows, only the direction is set and every
     * other field keeps its earlier value.
     */
    private void updateLayoutState(int layoutDirection, int requiredSpace) {
        // The direction is stored before the empty check, so fill still sees it when there are no
        // rows.
        layoutState.layoutDirection = layoutDirection;
        View lastChild;
        View firstChild;
        firstChild = getFirstVisibleChild();
        lastChild = getLastVisibleChild();
        if (firstChild == null || lastChild == null) {
            return;
        }
        int firstPosition = getPosition(firstChild);
        int lastPosition = getPosition(lastChild);

        int left = getDecoratedLeft(firstChild);
        int top = getDecoratedTop(firstChild);
        // A shorter last row can end left of the others; the first row reaches the right edge.
        View rightChild = rows.get(0).getLastView();
        int rightPosition = getPosition(rightChild);
        int right = getItemRight(rightChild);
        int bottom = getItemBottom(lastChild);
        int scrollingOffset;
        // Leftward: the next cell is one column back in the first visible row, or none when that
        // row already starts at column 0. Example: first child left -150 with padding 0 and
        // requiredSpace 200 gives scrollingOffset 150 and availableWidth 50. The height budget
        // covers the visible rows.
        if (layoutDirection == LayoutState.LAYOUT_START) {
            if (getColumn(firstPosition) == 0) {
                layoutState.currentPosition = NO_POSITION;
            } else {
                layoutState.currentPosition = firstPosition - 1;
            }
            layoutState.left = left;
            layoutState.top = top;
            scrollingOffset = getPaddingLeft() - left;
            layoutState.availableWidth = requiredSpace - scrollingOffset;
            layoutState.availableHeight = bottom - top;
        } else if (layoutDirection == LayoutState.LAYOUT_UP) {
            // Upward: the next row starts one grid row above the first visible child, at the same
            // column. In row 0 this goes negative, and hasMore stops the fill.
            layoutState.currentPosition = firstPosition - spanCount;
            layoutState.left = left;
            layoutState.top = top;
            scrollingOffset = getPaddingTop() - top;
            layoutState.availableWidth = right - left;
            layoutState.availableHeight = requiredSpace - scrollingOffset;
        } else if (layoutDirection == LayoutState.LAYOUT_RIGHT) {
            // Rightward: the next column after the first row's last view, placed in the first
            // visible row. Example: spanCount 5, first position 11 and a first row ending at 13
            // give position 14. A last view already in column 4 gives no position.
            if (getColumn(rightPosition) == spanCount - 1) {
                layoutState.currentPosition = NO_POSITION;
            } else {
                layoutState.currentPosition = getRow(firstPosition) * spanCount + getColumn(rightPosition) + 1;
            }
            layoutState.left = right;
            layoutState.top = top;
            scrollingOffset = right - getContentRight();
            layoutState.availableWidth = requiredSpace - scrollingOffset;
            layoutState.availableHeight = bottom - top;
        } else {
            // Downward: the row after the last child's row, starting at the first visible column.
            // Example: spanCount 5, first 11 and last 23 give (4 + 1) * 5 + 1 = 26. If the last
            // child's row is the adapter's final row, there is nothing to add.
            if (getRow(lastPosition) == getRow(getItemCount() - 1)) {
                layoutState.currentPosition = NO_POSITION;
            } else {
                layoutState.currentPosition = (getRow(lastPosition) + 1) * spanCount + getColumn(firstPosition);
            }
            layoutState.left = left;
            layoutState.top = bottom;
            scrollingOffset = bottom - getContentBottom();
            layoutState.availableWidth = right - left;
            layoutState.availableHeight = requiredSpace - scrollingOffset;
        }
        layoutState.scrollingOffset = scrollingOffset;
    }

    /**
     * Budgets the whole viewport from the anchor to the content edges and lays rows downward.
     * onLayoutChildren has just reset layoutState, so scrollingOffset is INVALID_OFFSET and fill
     * recycles nothing.
     */
    private void updateLayoutStateFromAnchor(AnchorInfo anchorInfo) {
        layoutState.availableWidth = getContentRight() - anchorInfo.left;
        layoutState.availableHeight = getContentBottom() - anchorInfo.top;
        layoutState.layoutDirection = LayoutState.LAYOUT_END;
        layoutState.currentPosition = anchorInfo.position;
        layoutState.left = anchorInfo.left;
        layoutState.top = anchorInfo.top;
    }

    /**
     * Walks the anchor back one column (or row) at a time while its offset is positive, so the gap
     * before it is filled too. Example: left 250 at column 3 with 200-wide columns gives 50 at
     * column 2, then -150 at column 1. Reaching column 0 (or row 0) stops the walk and keeps
     * the offset.
     */
    private void adjustAnchorForSpans(AnchorInfo anchorInfo) {
        if (anchorInfo.position == NO_POSITION) {
            return;
        }

        while (anchorInfo.left > 0) {
            int row = getColumn(anchorInfo.position);
            if (row <= 0) {
                break;
            }
            int width = sizeProvider.getColumnWidth(row - 1);
            anchorInfo.left = anchorInfo.left - width;
            anchorInfo.position = anchorInfo.position - 1;
        }

        // Example with 80-high rows: top 100 at row 2 becomes 20 at row 1, then -60 at row 0,
        // where the walk stops.
        while (anchorInfo.top > 0) {
            int column = getRow(anchorInfo.position);
            if (column <= 0) {
                break;
            }
            int height = sizeProvider.getRowHeight(column - 1);
            anchorInfo.top = anchorInfo.top - height;
            anchorInfo.position = anchorInfo.position - getSpanCount();
        }
    }

    /**
     * A spanning view advances the fill by leftMargin + getLeftDecorationWidth(view) + a single column's width, so the
     * next column's cell is still placed one column over.
     */
    private int getSpannedWidth(View view) {
        TableLayoutParams p = (TableLayoutParams) view.getLayoutParams();
        if (p.columnSpan > 1) {
            return p.leftMargin + getLeftDecorationWidth(view) + getCellWidth(view);
        }
        return getWidthWithMargins(view);
    }

    /**
     * Decorated measured size already includes item decoration insets. The margins are added on
     * top to get the full footprint used for the frame.
     */
    private int getWidthWithMargins(View view) {
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + p.leftMargin + p.rightMargin;
    }

    private int getHeightWithMargins(View view) {
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + p.topMargin + p.bottomMargin;
    }

    private void computeChildRect(View view, LayoutState layoutState, int left, int top, Rect result) {
        // assignCellPosition has set params.width and height to exact pixel totals. Measuring with
        // no used space therefore yields the cell's spanned size plus decorations.
        measureChildWithMargins(view, 0, 0);
        int width = getWidthWithMargins(view);
        int height = getHeightWithMargins(view);

        int spannedWidth = getSpannedWidth(view);
        int spannedHeight = getSpannedHeight(view);
        // Backward fills receive the edge where the cell must end, so the origin steps back by the
        // spanned extent. Example: LAYOUT_UP at top 100 with an 80-high view and no margins or
        // decorations gives top 20, bottom 100.
        if (layoutState.layoutDirection == LayoutState.LAYOUT_UP) {
            top -= spannedHeight;
        } else if (layoutState.layoutDirection == LayoutState.LAYOUT_START) {
            left -= spannedWidth;
        }

        // The frame uses the full measured size, so a spanning view still covers all its columns
        // and rows even though the fill advances by one.
        result.set(left, top, left + width, top + height);
    }


    /**
     * Derives rowIndex and columnIndex from getPosition(view), clamps spans to at least 1, and sizes the
     * params to the span totals. Example: position 13, spanCount 5, columnSpan 2 gives row 2,
     * column 3, and a width equal to columns 3 and 4 added. Returning when spanCount <= 0 also
     * avoids dividing by zero.
     */
    private void assignCellPosition(View view) {
        if (spanCount <= 0) {
            return;
        }

        TableLayoutParams params = getTableLayoutParams(view);
        int position = getPosition(view);
        params.columnIndex = position % spanCount;
        params.rowIndex = position / spanCount;
        params.rowSpan = params.rowSpan < 1 ? 1 : params.rowSpan;
        params.columnSpan = params.columnSpan < 1 ? 1 : params.columnSpan;

        // Span totals are cached by adapter position, so the same item gets the same size until
        // clearCache.
        params.width = sizeProvider.getColumnsWidth(params.columnIndex, params.columnSpan, position);
        params.height = sizeProvider.getRowsHeight(params.rowIndex, params.rowSpan, position);

    }

    /**
     * Row counterpart of getSpannedWidth: a row-spanning view advances a column fill by only its
     * top margin, top decoration and one row height.
     */
    private int getSpannedHeight(View view) {
        TableLayoutParams p = (TableLayoutParams) view.getLayoutParams();
        if (p.rowSpan > 1) {
            return p.topMargin + getTopDecorationHeight(view) + getCellHeight(view);
        }
        return getHeightWithMargins(view);
    }

    /**
     * Returns the space consumed along the scroll axis: width for LAYOUT_START/LAYOUT_RIGHT,
     * height for LAYOUT_UP/LAYOUT_END. The vertical directions (isVertical) add whole
     * rows through layoutNewRow. The horizontal ones add one column at a time through
     * fillExistingRow.
     */
    private int fill(RecyclerView.Recycler recycler, RecyclerView.State state, LayoutState layoutState) {
        int originalSpace = layoutState.availableWidth;
        int originalSpaceHeight = layoutState.availableHeight;
        // Recycling happens before any new cell is added: views past the trailing edge by
        // scrollingOffset go first. A negative budget means the existing overhang exceeds the
        // request, so the distance shrinks to match. Example: bottom 1030 over a content bottom of
        // 1000 and requiredSpace 20 give scrollingOffset 30 and availableHeight -10, so 20 is
        // recycled.
        if (layoutState.scrollingOffset != INVALID_OFFSET) {
            if (layoutState.isVertical()) {
                if (layoutState.availableHeight < 0) {
                    layoutState.scrollingOffset += layoutState.availableHeight;
                }
            } else {
                if (layoutState.availableWidth < 0) {
                    layoutState.scrollingOffset += layoutState.availableWidth;
                }
            }
            recycleByLayoutState(recycler, layoutState);
        }

        int remainingSpace = layoutState.availableWidth;
        int remainingSpaceHeight = layoutState.availableHeight;

        if (layoutState.isVertical()) {
            ChunkResult chunkResult = new ChunkResult();
            while (remainingSpaceHeight > 0 && layoutState.hasMore(state)) {
                chunkResult.reset();
                int firstChildPosition = layoutState.currentPosition;
                // Each pass lays one grid row starting at currentPosition. layoutNewRow moves
                // currentPosition as it goes, which is why the start is saved first.
                layoutNewRow(recycler, state, layoutState, chunkResult);

                if (chunkResult.finished) {
                    break;
                }

                remainingSpaceHeight -= chunkResult.consumedHeight;
                layoutState.availableHeight -= chunkResult.consumedHeight;
                // top moves down for LAYOUT_END and up for LAYOUT_UP, since only the downward
                // constant of the vertical pair is positive.
                layoutState.top += chunkResult.consumedHeight * (layoutState.layoutDirection > 0 ? 1 : -1);

                // The recycle distance grows by each new row's height, trimmed by any overshoot of
                // the budget, so views leave the far edge as far as the content will move.
                if (layoutState.scrollingOffset != INVALID_OFFSET) {
                    layoutState.scrollingOffset += chunkResult.consumedHeight;
                    if (layoutState.availableHeight < 0) {
                        layoutState.scrollingOffset += layoutState.availableHeight;
                    }
                    recycleByLayoutState(recycler, layoutState);
                }
                // The next row starts at the same column. It is derived from the saved start
                // rather than from where layoutNewRow stopped.
                layoutState.currentPosition = firstChildPosition + spanCount *
                        (layoutState.isForward() ? 1 : -1);
            }
        } else {
            ChunkResult chunkResult = new ChunkResult();
            while (remainingSpace > 0 && layoutState.hasMore(state)) {
                chunkResult.reset();
                int firstChildPosition = layoutState.currentPosition;
                // Each pass lays one column down the existing rows. finished is set when that
                // column has no item in its first row.
                fillExistingRow(recycler, state, layoutState, chunkResult);
                if (chunkResult.finished) {
                    break;
                }
                remainingSpace -= chunkResult.consumedWidth;
                layoutState.availableWidth -= chunkResult.consumedWidth;

                layoutState.left += chunkResult.consumedWidth * (layoutState.layoutDirection > 0 ? 1 : -1);

                if (layoutState.scrollingOffset != INVALID_OFFSET) {
                    layoutState.scrollingOffset += chunkResult.consumedWidth;
                    if (layoutState.availableWidth < 0) {
                        layoutState.scrollingOffset += layoutState.availableWidth;
                    }
                    recycleByLayoutState(recycler, layoutState);
                }
                // A column fill does not wrap into the neighbouring grid row: it ends after the
                // last column going right, or after column 0 going left. Example: with spanCount
                // 5, a forward fill from column 4 stops here.
                if (layoutState.isForward() ?
                        getColumn(firstChildPosition) == spanCount - 1 : getColumn(firstChildPosition) == 0) {
                    break;
                }

                layoutState.currentPosition = firstChildPosition + (layoutState.isForward() ? 1 : -1);


            }
        }
        // Returns the budget used along the scroll axis, which can exceed the starting budget when
        // the last chunk overshoots. Example: a budget of 20 and one 80-high row return 80.
        return layoutState.isHorizontal() ? originalSpace - layoutState.availableWidth : originalSpaceHeight - layoutState.availableHeight;
    }

    /**
     * Places one column of cells, one per existing Row, from the row of currentPosition down,
     * using rows.get(row - startRow). It relies on startRow being the first visible row and on the
     * height budget ending the loop before the rows run out. The column's consumed width is its
     * widest spanned width.
     */
    private void fillExistingRow(
            RecyclerView.Recycler recycler, RecyclerView.State state, LayoutState layoutState, ChunkResult result) {

        int initialTop = layoutState.top;
        int initialLeft = layoutState.left;

        int startRow = getRow(layoutState.currentPosition);
        int startColumn = getColumn(layoutState.currentPosition);

        View firstView = getFirstVisibleChild();
        View lastView = getLastVisibleChild();

        if (firstView == null || lastView == null) {
            return;
        }

        int itemCount = getItemCount();
        positionTracker.clear();

        for (int row = startRow; ; row++) {
            int position = getPositionOf(row, startColumn);

            if (position >= itemCount) {
                // finished is set only when the very first row has no item, meaning the column is
                // empty. A shorter last row just ends the column.
                result.finished = row == startRow;
                break;
            }

            layoutState.currentPosition = position;

            View view = layoutState.getNextView(recycler);
            assignCellPosition(view);
            Row newRow = rows.get(row - startRow);
            // Leftward fills prepend so each Row keeps ascending column order.
            if (layoutState.isBackward()) {
                newRow.addViewAtStart(view);
            } else {
                newRow.addView(view);
            }
            positionTracker.markPosition(position);

            Rect childRect = rectPool.obtain();
            computeChildRect(view, layoutState, initialLeft, initialTop, childRect);
            // Unlike layoutNewRow, each view is attached and laid out as soon as its frame is
            // known.
            addView(view);

            layoutDecoratedWithMargins(view, childRect.left,
                    childRect.top,
                    childRect.right,
                    childRect.bottom);

            if (getTableLayoutParams(view).isFullSpan()) {
                layoutSpanningItem(view, childRect, positionTracker, recycler, layoutState);
            }
            rectPool.recycle(childRect);
            int spannedWidth = getSpannedWidth(view);
            int spannedHeight = getSpannedHeight(view);

            initialTop += spannedHeight;
            result.consumedHeight += spannedHeight;

            // A column is as wide as its widest spanned cell, which becomes the step for
            // layoutState.left.
            result.consumedWidth = Math.max(result.consumedWidth, spannedWidth);

            // availableHeight is the visible rows' total height set by updateLayoutState, so the
            // column stops once it reaches the last tracked row.
            if (result.consumedHeight >= layoutState.availableHeight) {
                break;
            }

        }
    }

    /**
     * Places one grid row from currentPosition's column rightward. All cells are measured and
     * framed first, then attached, laid out and wrapped in a new Row, which goes to the front of
     * rows for LAYOUT_UP and to the end otherwise. The row's consumed height is its tallest
     * spanned height. The row stops at spanCount, at the item count, or once the width budget is
     * used.
     */
    private void layoutNewRow(RecyclerView.Recycler recycler, RecyclerView.State state, LayoutState layoutState, ChunkResult result) {
        int initialTop = layoutState.top;
        int initialLeft = layoutState.left;
        int row = getRow(layoutState.currentPosition);
        int startColumn = getColumn(layoutState.currentPosition);

        rowViews.clear();
        rowRects.clear();
        positionTracker.clear();

        for (int column = startColumn; column < spanCount; column++) {
            int position = getPositionOf(row, column);
            // The adapter's final grid row may be shorter than spanCount.
            if (position >= getItemCount()) {
                break;
            }
            layoutState.currentPosition = position;
            View view = layoutState.getNextView(recycler);
            assignCellPosition(view);
            rowViews.add(view);
            positionTracker.markPosition(position);

            Rect childRect = rectPool.obtain();
            computeChildRect(view, layoutState, initialLeft, initialTop, childRect);
            rowRects.add(childRect);
            if (getTableLayoutParams(view).isFullSpan()) {
                layoutSpanningItem(view, childRect, positionTracker, recycler, layoutState);
            }
            int spannedWidth = getSpannedWidth(view);
            int spannedHeight = getSpannedHeight(view);

            initialLeft += spannedWidth;
            result.consumedWidth += spannedWidth;
            result.consumedHeight = Math.max(result.consumedHeight, spannedHeight);
            // For vertical fills the width budget runs from the anchor to the content edge, or
            // spans the visible rows, so a row stops at the visible right edge rather than at
            // spanCount.
            if (result.consumedWidth >= layoutState.availableWidth) {
                break;
            }

        }

        int addedRow = rowViews.size();

        Row newRow = new Row();
        for (int i = 0; i < addedRow; i++) {
            View view = rowViews.get(i);

            newRow.addView(view);

            addView(view);
            Rect childRect = rowRects.get(i);

            layoutDecoratedWithMargins(view, childRect.left,
                    childRect.top,
                    childRect.right,
                    childRect.bottom);

            // Frames go back to the pool only after layout, since rowRects held them across the
            // measuring loop.
            rectPool.recycle(childRect);
        }
        rowRects.clear();
        if (layoutState.isBackward()) {
            rows.add(0, newRow);
        } else {
            rows.add(newRow);
        }
    }

    /**
     * params.position names another adapter position whose view this full-span cell points to.
     * That view is placed only if its position is in range, not already placed in this chunk, and
     * not already found by findViewByPosition(). It is positioned at its own origin by stepping the frame back over
     * the columns and rows between the two cells. Example: the spanning cell at column 2, this
     * cell at column 4, columns 200 wide: left = frame.left - 400. The view is kept in scrapViews
     * rather than in any Row, so shifting and recycling reach it through the scrap map. Returns
     * true only when it is placed.
     */
    private boolean layoutSpanningItem(View view, Rect frame, PositionTracker tracker, RecyclerView.Recycler recycler, LayoutState state) {

        TableLayoutParams params = getTableLayoutParams(view);

        if (!params.isFullSpan()) {
            return false;
        }

        int position = params.getPosition();

        if (position < 0 || position >= getItemCount()) {
            return false;
        }

        if (tracker.isMarked(position)) {
            return false;
        }

        if (findViewByPosition(position) != null) {
            return false;
        }

        // getView takes the view parked in scrapViews for this position if there is one, removing
        // it from the map. Otherwise it asks the recycler.
        View spannedView = state.getView(recycler, position);

        if (spannedView == null) {
            return false;
        }


        assignCellPosition(spannedView);
        tracker.markPosition(position);
        state.scrapViews.put(position, spannedView);

        measureChildWithMargins(spannedView, 0, 0);
        int targetWidth = getWidthWithMargins(spannedView);
        int targetHeight = getHeightWithMargins(spannedView);
        int left = frame.left;
        int top = frame.top;
        int leftOffset = 0;
        int topOffset = 0;

        TableLayoutParams spannedViewParams = getTableLayoutParams(spannedView);

        for (int i = spannedViewParams.columnIndex; i < params.columnIndex; i++) {
            leftOffset += sizeProvider.getColumnWidth(i);
        }
        left -= leftOffset;

        // Example with 80-high rows: the target in row 1 and this cell in row 3 give top =
        // frame.top - 160.
        for (int i = spannedViewParams.rowIndex; i < params.rowIndex; i++) {
            topOffset += sizeProvider.getRowHeight(i);
        }
        top -= topOffset;

        addView(spannedView);

        // Uses the full measured size, so the target's frame covers every column and row it spans
        // from its own origin.
        layoutDecoratedWithMargins(spannedView, left, top, left + targetWidth, top + targetHeight);
        return true;
    }


    /**
     * removeAndRecycleView detaches each view from the RecyclerView and hands it to the recycler.
     * The list is emptied afterwards so the next caller starts clean.
     */
    private void recycleViews(RecyclerView.Recycler recycler, List<View> viewsToRecycle) {
        if (viewsToRecycle.isEmpty()) {
            return;
        }

        for (int i = 0; i < viewsToRecycle.size(); i++) {
            removeAndRecycleView(viewsToRecycle.get(i), recycler);
        }

        viewsToRecycle.clear();
    }


    /**
     * Recycles on the side opposite the fill. Leftward fills trim the right and upward fills trim
     * the bottom. Rightward fills drop views whose right edge is left of scrollingOffset, and
     * downward fills drop rows whose bottom is above it. onLayoutChildren sets recycle false, so
     * the initial layout keeps every view.
     */
    private void recycleByLayoutState(RecyclerView.Recycler recycler, LayoutState layoutState) {
        if (getChildCount() == 0 || !layoutState.recycle) {
            return;
        }

        if (layoutState.layoutDirection == LayoutState.LAYOUT_START) {
            recycleFromRight(recycler, layoutState.scrollingOffset);
        } else if (layoutState.layoutDirection == LayoutState.LAYOUT_UP) {
            recycleFromBottom(recycler, layoutState.scrollingOffset);
        } else if (layoutState.layoutDirection == LayoutState.LAYOUT_RIGHT) {
            recycleFromTop(recycler, layoutState.scrollingOffset);
        } else {
            recycleFromLeft(recycler, layoutState.scrollingOffset);
        }
    }

    /**
     * minBottom = getContentBottom() - offset. Example: 1000 and 120 give 880. Rows from the end
     * whose top is at or below it are removed, stopping at the first row that starts above. A
     * negative offset removes nothing.
     */
    private void recycleFromBottom(RecyclerView.Recycler recycler, int offset) {
        if (offset < 0) {
            return;
        }
        int contentBottom = getContentBottom();
        int minBottom = contentBottom - offset;

        viewsToRecycle.clear();
        indicesToRemove.clear();

        final SparseArray<View> scrap = layoutState.scrapViews;

        // Parked spanning targets are checked first. Their indices are removed in reverse
        // afterwards so earlier indices stay valid.
        for (int i = 0; i < scrap.size(); i++) {
            View view = scrap.valueAt(i);
            if (getDecoratedTop(view) >= minBottom) {
                viewsToRecycle.add(view);
                indicesToRemove.add(i);
            }
        }


        for (int i = indicesToRemove.size() - 1; i >= 0; i--) {
            scrap.removeAt(indicesToRemove.get(i));
        }
        indicesToRemove.clear();

        for (int i = rows.size() - 1; i >= 0; i--) {
            Row row = rows.get(i);
            // Rows are in top-to-bottom order, so the first row from the end that starts above
            // minBottom ends the walk.
            if (row.getTop() < minBottom) {
                break;
            }
            viewsToRecycle.addAll(row.views);
            row.removeAll();
            rows.remove(i);
        }
        recycleViews(recycler, viewsToRecycle);
        viewsToRecycle.clear();
    }

    /**
     * In each row, views are scanned from the left until one starts at or past offset. Views whose
     * getItemRight is before offset leave the row. Those with getDecoratedRight(v) beyond offset are parked in
     * scrapViews instead of being recycled.
     */
    private void recycleFromTop(RecyclerView.Recycler recycler, int offset) {
        if (offset < 0) {
            return;
        }

        if (getChildCount() == 0) {
            return;
        }

        View firstChild = getFirstVisibleChild();
        View lastChild = getLastVisibleChild();

        viewsToRecycle.clear();

        if (firstChild == null || lastChild == null) {
            return;
        }

        indicesToRemove.clear();

        final SparseArray<View> scrap = layoutState.scrapViews;

        // Example: offset 120 removes a parked view spanning 0 to 100, since after shifting by 120
        // it would end at -20.
        for (int i = 0; i < scrap.size(); i++) {
            View view = scrap.valueAt(i);
            if (getDecoratedRight(view) < offset) {
                viewsToRecycle.add(view);
                indicesToRemove.add(i);
            }
        }


        for (int i = indicesToRemove.size() - 1; i >= 0; i--) {
            scrap.removeAt(indicesToRemove.get(i));
        }

        for (int r = 0; r < rows.size(); r++) {
            Row row = rows.get(r);
            indicesToRemove.clear();
            for (int c = 0; c < row.views.size(); c++) {
                View v = row.views.get(c);
                int left = getDecoratedLeft(v);
                // Views are in column order, so once one starts at or beyond offset the rest do
                // too.
                if (left >= offset) {
                    break;
                }
                int right = getItemRight(v);
                if (right < offset) {
                    if (getDecoratedRight(v) > offset) {
                        addToScrapCache(v);
                    } else {
                        viewsToRecycle.add(v);
                    }
                    // Edges cached from the removed view no longer hold, so they are recomputed on
                    // the next read.
                    row.resetEdges();
                    indicesToRemove.add(c);
                }
            }

            // Reverse order keeps the stored indices valid while removing.
            for (int i = indicesToRemove.size() - 1; i >= 0; i--) {
                row.views.remove((int) indicesToRemove.get(i));
            }

            if (row.isEmpty()) {
                rows.remove(r);
            }

        }

        indicesToRemove.clear();

        recycleViews(recycler, viewsToRecycle);
        viewsToRecycle.clear();
    }

    /**
     * Rows are checked from the top, stopping at the first row whose top reaches offset. Only rows
     * whose bottom is before offset are removed entirely. Views with getDecoratedBottom(v) beyond offset are parked
     * in scrapViews.
     */
    private void recycleFromLeft(RecyclerView.Recycler recycler, int offset) {
        if (offset < 0) {
            return;
        }

        viewsToRecycle.clear();
        indicesToRemove.clear();

        final SparseArray<View> scrap = layoutState.scrapViews;

        for (int i = 0; i < scrap.size(); i++) {
            View view = scrap.valueAt(i);
            // Example: offset 100 recycles a parked view ending at 80 and keeps one ending at 160.
            if (getDecoratedBottom(view) <= offset) {
                viewsToRecycle.add(view);
                indicesToRemove.add(i);
            }
        }


        for (int i = indicesToRemove.size() - 1; i >= 0; i--) {
            scrap.removeAt(indicesToRemove.get(i));
        }
        indicesToRemove.clear();

        for (int r = 0; r < rows.size(); r++) {
            Row row = rows.get(r);
            int top = row.getTop();
            if (top >= offset) {
                break;
            }
            int bottom = row.getBottom();
            // Rows whose one-row bottom is before offset leave rows entirely. A view in such a row
            // that is taller than one row and still reaches past offset is parked instead of
            // recycled.
            if (bottom < offset) {
                for (int c = 0; c < row.views.size(); c++) {
                    View v = row.views.get(c);
                    if (getDecoratedBottom(v) > offset) {
                        addToScrapCache(v);
                    } else {
                        viewsToRecycle.add(v);
                    }
                }
                row.resetEdges();
                indicesToRemove.add(r);
            }
        }
        // Row indices were collected in ascending order, so removing from the end keeps the rest
        // valid.
        for (int i = indicesToRemove.size() - 1; i >= 0; i--) {
            rows.remove((int) indicesToRemove.get(i));
        }

        recycleViews(recycler, viewsToRecycle);
        viewsToRecycle.clear();
    }

    /**
     * minLeft = getContentRight() - offset. Views are removed from the end of each row while
     * their left is at or past minLeft. Rows and views are walked backwards so in-place removal
     * does not skip entries, and rows left empty are dropped.
     */
    private void recycleFromRight(RecyclerView.Recycler recycler, int offset) {
        if (offset < 0) {
            return;
        }

        if (getChildCount() == 0) {
            return;
        }

        View firstChild = getFirstVisibleChild();
        View lastChild = getLastVisibleChild();

        if (firstChild == null || lastChild == null) {
            return;
        }

        int contentRight = getContentRight();
        int minLeft = contentRight - offset;

        viewsToRecycle.clear();
        indicesToRemove.clear();

        final SparseArray<View> scrap = layoutState.scrapViews;

        for (int i = 0; i < scrap.size(); i++) {
            View view = scrap.valueAt(i);
            if (getDecoratedLeft(view) >= minLeft) {
                viewsToRecycle.add(view);
                indicesToRemove.add(i);
            }
        }

        for (int i = indicesToRemove.size() - 1; i >= 0; i--) {
            scrap.removeAt(indicesToRemove.get(i));
        }

        for (int r = rows.size() - 1; r >= 0; r--) {
            Row row = rows.get(r);
            indicesToRemove.clear();
            if (!row.views.isEmpty()) {
                // Example: getContentRight() 1000 and offset 150 give minLeft 850. Views starting
                // at 850 or further right are recycled, from each row's end until one starts left
                // of that.
                for (int c = row.views.size() - 1; c >= 0; c--) {
                    View v = row.views.get(c);
                    int left = getDecoratedLeft(v);
                    if (left < minLeft) {
                        break;
                    }
                    viewsToRecycle.add(v);
                    row.resetEdges();
                    row.views.remove(c);
                    if (row.isEmpty()) {
                        rows.remove(r);
                    }
                }
            } else {
                rows.remove(r);
            }
        }
        indicesToRemove.clear();

        recycleViews(recycler, viewsToRecycle);
        viewsToRecycle.clear();

    }

    /**
     * Lookup order: scrapViews, then the grid relative to the first visible child, then super.
     * Each hit is checked against getPosition(view) so a stale entry is not returned. The grid step relies
     * on each Row starting at the first visible column with consecutive columns.
     */
    @Override
    public View findViewByPosition(int position) {
        if (getChildCount() == 0) {
            return null;
        }
        View view = layoutState.scrapViews.get(position);
        if (view != null && getPosition(view) == position) {
            return view;
        }

        View firstChild = getFirstVisibleChild();
        View lastChild = getLastVisibleChild();
        if (firstChild == null || lastChild == null) {
            return null;
        }

        int firstChildPosition = getPosition(firstChild);
        int lastChildPosition = getPosition(lastChild);
        if (firstChildPosition <= position && position <= lastChildPosition) {
            // Example: spanCount 5, first child 11 and position 18 give rowDiff 1 and columnDiff
            // 2, so rows.get(1).views.get(2) is checked.
            int rowDiff = getRow(position) - getRow(firstChildPosition);
            int columnDiff = getColumn(position) - getColumn(firstChildPosition);
            if (rowDiff >= 0 && rowDiff < rows.size() && columnDiff >= 0) {
                Row row = rows.get(rowDiff);
                if (columnDiff < row.views.size()) {
                    view = row.views.get(columnDiff);
                    if (getPosition(view) == position) {
                        return view;
                    }
                }

            }
        }

        // super.findViewByPosition searches the attached children, which covers a view that is
        // attached but not in the expected Row slot or in scrapViews.
        return super.findViewByPosition(position);
    }

    /**
     * Only the bookkeeping is dropped and the views stay attached, which is why onLayoutChildren
     * detaches them with detachAndScrapAttachedViews first.
     */
    public void clearRows() {
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            row.removeAll();
        }
        rows.clear();
    }

    /**
     * Moves every view held by a Row or by scrapViews and shifts cached Row edges by the same
     * amount, so getTop and getBottom stay correct without re-reading views.
     */
    @Override
    public void offsetChildrenHorizontal(int amount) {
        int rowsCount = rows.size();
        for (int i = 0; i < rowsCount; i++) {
            Row row = rows.get(i);
            row.shiftEdges(amount, 0);
            int viewCount = row.views.size();
            for (int j = 0; j < viewCount; j++) {
                row.views.get(j).offsetLeftAndRight(amount);
            }
        }
        SparseArray<View> views = layoutState.scrapViews;

        for (int i = 0; i < views.size(); i++) {
            View view = views.valueAt(i);
            view.offsetLeftAndRight(amount);
        }
    }


    /**
     * Vertical counterpart of offsetChildrenHorizontal, shifting views, cached top and bottom
     * edges, and parked views by amount.
     */
    @Override
    public void offsetChildrenVertical(int amount) {
        int rowsCount = rows.size();
        for (int i = 0; i < rowsCount; i++) {
            Row row = rows.get(i);
            row.shiftEdges(0, amount);
            int viewCount = row.views.size();
            for (int j = 0; j < viewCount; j++) {
                row.views.get(j).offsetTopAndBottom(amount);
            }
        }
        SparseArray<View> views = layoutState.scrapViews;

        for (int i = 0; i < views.size(); i++) {
            View view = views.valueAt(i);
            view.offsetTopAndBottom(amount);
        }
    }

    @Override
    public TableLayoutParams generateDefaultLayoutParams() {
        return new TableLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // An existing TableLayoutParams is reused as is, keeping its spans and fullSpan. Other
        // types are copied, keeping margins when present.
        if (lp instanceof TableLayoutParams) {
            return (TableLayoutParams) lp;
        } else if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new TableLayoutParams((ViewGroup.MarginLayoutParams) lp);
        } else {
            return new TableLayoutParams(lp);
        }
    }

    /**
     * A negative position becomes NO_POSITION. The offsets are added to getPaddingLeft() and getPaddingTop().
     */
    public void setPendingScrollPosition(int position, int offsetLeft, int offsetTop) {
        pendingPosition = position < 0 ? NO_POSITION : position;
        pendingLeft = offsetLeft;
        pendingTop = offsetTop;
        // requestLayout leads to onLayoutChildren, where updateAnchorFromPending consumes the
        // target.
        requestLayout();
    }

    public void setSpanCount(int spanCount) {
        setSpanCountAndReset(spanCount, true);
    }


    /**
     * Rows are cleared only when the count actually changes and clearRows is true. layoutState is
     * reset in every case, which empties scrapViews, and all cached sizes are dropped because span
     * totals are keyed by position.
     */
    public void setSpanCountAndReset(int spanCount, boolean clearRows) {
        if (this.spanCount != spanCount && clearRows) {
            clearRows();
        }
        this.spanCount = spanCount;
        layoutState.reset();
        sizeProvider.clearCache();
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        // Span totals are cached by adapter position, so any change in items can make them stale.
        // Each adapter callback here empties every cache.
        sizeProvider.clearCache();
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        sizeProvider.clearCache();
    }

    public void setSizeProvider(SizeProvider sizeProvider) {
        this.sizeProvider = sizeProvider;
    }

    public SizeProvider getSizeProvider() {
        return sizeProvider;
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        super.onItemsMoved(recyclerView, from, to, itemCount);
        sizeProvider.clearCache();
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount);
        sizeProvider.clearCache();
    }

    /**
     * Read from rows only, so a parked view in scrapViews never counts as first. Returns
     * NO_POSITION when no row is tracked.
     */
    public int getFirstPosition() {
        if (rows.isEmpty()) {
            return NO_POSITION;
        } else {
            return rows.get(0).getFirstPosition();
        }
    }

    public View getFirstVisibleChild() {
        if (rows.isEmpty()) {
            return null;
        } else {
            return rows.get(0).getFirstView();
        }
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount, Object payload) {
        super.onItemsUpdated(recyclerView, positionStart, itemCount, payload);
        sizeProvider.clearCache();
    }

    public int getLastPosition() {
        if (rows.isEmpty()) {
            return NO_POSITION;
        } else {
            return rows.get(rows.size() - 1).getLastPosition();
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With an empty adapter, every view is returned to the recycler and no rows are built.
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        // A pre-layout pass with no attached views returns without touching rows or layoutState.
        if (getChildCount() == 0 && state.isPreLayout()) {
            return;
        }

        // reset empties scrapViews and sets scrollingOffset to INVALID_OFFSET. Setting recycle
        // false keeps fill from recycling what it just placed.
        layoutState.reset();
        layoutState.recycle = false;
        anchorInfo.reset();
        // The anchor is taken before detachAndScrapAttachedViews(recycler) and clearRows() below, because the focused-child
        // fallback reads the current rows and children that those calls discard.
        updateAnchor(recycler, state, anchorInfo);
        adjustAnchorForSpans(anchorInfo);
        // Every attached view goes to the scrap, and the fill below takes them back by position
        // through the recycler.
        detachAndScrapAttachedViews(recycler);
        clearRows();


        updateLayoutStateFromAnchor(anchorInfo);


        fill(recycler, state, layoutState);

        // If the fill stopped short of the right or bottom content edge, the content is scrolled
        // back to close the gap.
        correctLayoutOverflow(recycler, state);

        // While state.isPreLayout() is set, the pending position is kept so the next pass can still use it.
        if (!state.isPreLayout()) {
            pendingPosition = NO_POSITION;
        }

    }


    public View getLastVisibleChild() {
        if (rows.isEmpty()) {
            return null;
        } else {
            return rows.get(rows.size() - 1).getLastView();
        }
    }


    @Override
    public boolean canScrollHorizontally() {
        return scrollDirection != 2;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollDirection != 1;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Returning false makes RecyclerView convert the params through generateLayoutParams, so
        // every child ends up with TableLayoutParams.
        return lp != null && lp instanceof TableLayoutParams;
    }

    public void clearSizeCache() {
        sizeProvider.clearCache();
    }

    /**
     * Scroll metrics are in columns, not pixels, and extent, offset and range share that unit.
     * Example: spanCount 5, first position 11 and last 23 give 3 - 1 + 1 = 3 visible columns.
     */
    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        if (getChildCount() == 0 || state.getItemCount() == 0 || spanCount <= 0) {
            return 0;
        }
        int firstChildPosition = getFirstPosition();
        int lastChildPosition = getLastPosition();

        if (firstChildPosition < 0 || lastChildPosition < 0) {
            return 0;
        }


        return lastChildPosition % spanCount - firstChildPosition % spanCount + 1;
    }

    /**
     * Uses the measured bottom, which includes every spanned row, rather than getItemBottom.
     */
    public Boolean isBottomReached() {
        View view = getLastVisibleChild();
        if (view != null) {
            return getDecoratedBottom(view) <= getContentBottom();
        } else {
            return true;
        }
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0 || state.getItemCount() == 0 || spanCount <= 0) {
            return 0;
        }
        View child = getFirstVisibleChild();
        if (child == null) {
            return 0;
        }
        return Math.max(0, getPosition(child) % spanCount);
    }

    public Boolean isTopReached() {
        View view = getFirstVisibleChild();
        if (view != null) {
            // Uses exact equality, so the first row must sit at the padding, not above or below
            // it.
            return getDecoratedTop(view) == getPaddingTop();
        } else {
            return true;
        }
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        if (getChildCount() == 0 || state.getItemCount() == 0 || spanCount <= 0) {
            return 0;
        }

        return spanCount;
    }

    /**
     * Counted in rows: first 11 and last 23 with spanCount 5 give 4 - 2 + 1 = 3.
     */
    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        if (getChildCount() == 0 || state.getItemCount() == 0 || spanCount <= 0) {
            return 0;
        }
        int firstChildPosition = getFirstPosition();
        int lastChildPosition = getLastPosition();

        if (firstChildPosition < 0 || lastChildPosition < 0) {
            return 0;
        }


        return lastChildPosition / spanCount - firstChildPosition / spanCount + 1;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0 || state.getItemCount() == 0 || spanCount <= 0) {
            return 0;
        }
        return Math.max(0, getFirstPosition() / spanCount);
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        if (getChildCount() == 0 || state.getItemCount() == 0 || spanCount <= 0) {
            return 0;
        }
        // Ceiling division: 23 items with spanCount 5 give 5 rows.
        return (state.getItemCount() + spanCount - 1) / spanCount;
    }

    /**
     * consumed is the overhang already past the edge plus what fill adds, and the scroll is
     * clamped to it. Example: dy 50, bottom 1030 and content bottom 1000 give an overhang of 30;
     * fill adds an 80-high row, consumed is 110, so 50 scrolls. With no row left to add, consumed
     * is 30 and only 30 scrolls.
     */
    private int scrollByAmount(int distance, RecyclerView.Recycler recycler, RecyclerView.State state, final int layoutDirection) {
        final int absDelta = Math.abs(distance);

        updateLayoutState(layoutDirection, absDelta);
        layoutState.recycle = true;
        final int freeScroll = layoutState.scrollingOffset;
        final int consumed = freeScroll + fill(recycler, state, layoutState);

        if (consumed <= 0) {
            return 0;
        }

        // The clamped distance takes the sign of the direction, since LAYOUT_START and LAYOUT_UP
        // are negative.
        final int scrolled = absDelta > consumed ? consumed * (layoutDirection <= 0 ? -1 : 1) : distance;

        if (layoutState.isHorizontal()) {
            // Content moves opposite to the scroll distance, as RecyclerView expects from a scroll
            // callback.
            offsetChildrenHorizontal(-scrolled);
        } else {
            offsetChildrenVertical(-scrolled);
        }
        return scrolled;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dx == 0 || getChildCount() == 0) {
            return 0;
        } else {
            layoutState.horizontalScroll = dx;
            layoutState.verticalScroll = 0;
        }
        // Positive dx reveals columns on the right, negative dx columns on the left.
        final int layoutDirection = dx > 0 ? LayoutState.LAYOUT_RIGHT : LayoutState.LAYOUT_START;
        return scrollByAmount(dx, recycler, state, layoutDirection);
    }

    @Override
    public void scrollToPosition(int position) {
        // Both offsets are unset, so the target lands at the padding corner.
        setPendingScrollPosition(position, INVALID_OFFSET, INVALID_OFFSET);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dy == 0 || getChildCount() == 0) {
            return 0;
        } else {
            layoutState.verticalScroll = dy;
            layoutState.horizontalScroll = 0;
        }
        final int layoutDirection = dy > 0 ? LayoutState.LAYOUT_END : LayoutState.LAYOUT_UP;
        return scrollByAmount(dy, recycler, state, layoutDirection);
    }

    /**
     * Cursor shared by the anchor and scroll setup and by fill. left and top are the edge where
     * the next cell goes, the two budgets say how far to fill, and currentPosition is the next
     * adapter position. scrapViews holds views placed outside any Row, keyed by position.
     */
    private static class LayoutState {

        /**
         * A parked view is handed out once: it leaves the map as it is returned, and the caller
         * then tracks it in a Row or puts it back.
         */
        private View getView(RecyclerView.Recycler recycler, int position) {
            if (scrapViews.size() > 0) {
                int index = scrapViews.indexOfKey(position);
                if (index >= 0) {
                    View view = scrapViews.valueAt(index);
                    scrapViews.removeAt(index);
                    return view;
                }
            }
            return recycler.getViewForPosition(position);
        }

        private boolean hasMore(RecyclerView.State state) {
            // NO_POSITION and any other negative position end a fill, as does a position at or
            // past the item count.
            return currentPosition >= 0 && currentPosition < state.getItemCount();
        }

        private boolean isForward() {
            return !isBackward();
        }

        private boolean isHorizontal() {
            return !isVertical();
        }

        /**
         * Direction constants are signed: the negative ones, leftward and upward, are backward.
         */
        private boolean isBackward() {
            return layoutDirection == LayoutState.LAYOUT_START || layoutDirection == LayoutState.LAYOUT_UP;
        }

        private boolean isVertical() {
            return layoutDirection == LayoutState.LAYOUT_UP || layoutDirection == LayoutState.LAYOUT_END;
        }

        private View getNextView(RecyclerView.Recycler recycler) {
            return getView(recycler, currentPosition);
        }

        /**
         * availableWidth, availableHeight, currentPosition and recycle keep their values, so
         * callers set them after reset.
         */
        private void reset() {
            left = 0;
            top = 0;
            horizontalScroll = 0;
            verticalScroll = 0;

            layoutDirection = LayoutState.LAYOUT_END;
            scrollingOffset = INVALID_OFFSET;

            scrapViews.clear();
        }

        int left;

        int top;

        int availableWidth;

        int availableHeight;

        int layoutDirection;

        int currentPosition;

        boolean recycle = true;

        /**
         * Distance the content already reaches past the edge being filled. INVALID_OFFSET turns
         * recycling in fill off.
         */
        int scrollingOffset;

        SparseArray<View> scrapViews = new SparseArray<>();

        // layout towards the left
        public static final int LAYOUT_START = -2;

        // layout upwards
        public static final int LAYOUT_UP = -1;

        // layout towards the right
        public static final int LAYOUT_RIGHT = 1;

        // layout downwards
        public static final int LAYOUT_END = 2;
        int horizontalScroll;
        int verticalScroll;
    }

    /**
     * Per-chunk totals from layoutNewRow or fillExistingRow, reset before each chunk.
     */
    private static class ChunkResult {
        private void reset() {
            consumedWidth = 0;
            consumedHeight = 0;
            finished = false;
        }

        int consumedWidth;
        int consumedHeight;
        boolean finished;
    }

    /**
     * Holds up to 10 Rects. acquire returns null when the pool is empty, so a new Rect is made,
     * and a release into a full pool is dropped.
     */
    private static class RectPool {
        private Pools.SimplePool<Rect> pool = new Pools.SimplePool<Rect>(10);

        public Rect obtain() {
            Rect rect = pool.acquire();
            if (rect == null) {
                return new Rect();
            }
            rect.setEmpty();
            return rect;
        }

        public void recycle(Rect rect) {
            pool.release(rect);
        }
    }

    private static class PositionTracker {
        /**
         * One shared marker is used, so isMarked compares by identity and the null returned for an
         * unmarked position never matches.
         */
        private static final Object marker = new Object();
        private SparseArray<Object> positions = new SparseArray<>();

        public void markPosition(int position) {
            positions.put(position, marker);
        }

        public boolean isMarked(int position) {
            return positions.get(position) == marker;
        }

        public void clear() {
            positions.clear();
        }
    }

    /**
     * The cell where onLayoutChildren starts filling, with its left and top. reset sets
     * NO_POSITION and INVALID_OFFSET, and adjustAnchorForSpans treats NO_POSITION as no anchor.
     */
    private class AnchorInfo {
        int position;
        int left;
        int top;

        public AnchorInfo() {
            reset();
        }

        /**
         * An out-of-range column clamps to the last column with left 0, and an out-of-range row
         * clamps likewise with top 0. The position is capped at getItemCount().
         */
        private void assignFromView(View view) {
            TableLayoutParams params = getTableLayoutParams(view);
            int w = getItemCount();
            int column = params.columnIndex;
            int row = params.rowIndex;

            int rowCount = getRow(w);

            left = getDecoratedLeft(view);
            top = getDecoratedTop(view);

            if (column >= getSpanCount()) {
                column = getSpanCount() - 1;
                left = 0;
            }

            if (row >= rowCount) {
                row = rowCount - 1;
                top = 0;
            }

            position = Math.min(w, getPositionOf(row, column));

        }

        /**
         * Accepts any view that is not flagged as removed and whose layout position is set.
         */
        private boolean isValidFocusedView(View view, RecyclerView.State state) {
            RecyclerView.LayoutParams viewParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (!viewParams.isItemRemoved() && viewParams.getViewLayoutPosition() >= 0) {
                return true;
            } else {
                return false;
            }
        }

        private void assignFromFocusedView(View view) {
            assignFromView(view);
        }

        void reset() {
            position = NO_POSITION;
            left = INVALID_OFFSET;
            top = INVALID_OFFSET;
        }
    }
}
