package com.torverex.report.border;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torverex.base.widget.TableLayoutManager;
import com.torverex.report.border.model.BorderSpec;
import com.torverex.report.border.model.CellBorders;
import com.torverex.report.border.model.CellData;
import com.torverex.report.border.model.CornerStyle;
import com.torverex.report.border.model.ReportGrid;
import com.torverex.report.module.utils.GridIndexer;

/**
 * Draws cell borders for a table laid out by TableLayoutManager. Each cell's BorderGroup is built
 * once and reused by cell index.
 */
public class TableBorderDecoration extends RecyclerView.ItemDecoration {
    private ReportGrid tableModel;
    private GridIndexer cellIndexer;
    /**
     * Cached groups keep the line lengths measured when first built. clearCache is needed after
     * column widths or row heights change, so the lengths are rebuilt.
     */
    private SparseArray<BorderGroup> groupCache = new SparseArray<>(128);
    private Rect clipBounds = new Rect();
    
    public TableBorderDecoration(ReportGrid tableModel, GridIndexer cellIndexer) {
        this.tableModel = tableModel;
        this.cellIndexer = cellIndexer;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Borders are painted across the cells, so no space is reserved around items.
        if (parent.getLayoutManager() instanceof TableLayoutManager) {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        if (parent.getChildCount() == 0) {
            return;
        }
        if (!(parent.getLayoutManager() instanceof TableLayoutManager)) {
            return;
        }
        if (tableModel == null || tableModel.getMetrics() == null) {
            return;
        }
        int colCount = tableModel.getMetrics().getColCount();
        int rowCount = tableModel.getMetrics().getRowCount();
        if (rowCount == 0 || colCount == 0) {
            return;
        }
        // Nothing is drawn when the canvas clip is empty.
        c.getClipBounds(clipBounds);
        if (clipBounds.width() == 0 || clipBounds.height() == 0) {
            return;
        }
        int pLeft = parent.getPaddingLeft();
        int pRight = parent.getWidth() - parent.getPaddingRight();
        int pTop = parent.getPaddingTop();
        int pBottom = parent.getHeight() - parent.getPaddingBottom();
        // Clip to the area inside the padding, so borders of cells under the padding are not
        // painted there. The clip is restored at the end.
        c.save();
        clipBounds.left = Math.max(pLeft, clipBounds.left);
        clipBounds.top = Math.max(pTop, clipBounds.top);
        clipBounds.right = Math.min(pRight, clipBounds.right);
        clipBounds.bottom = Math.min(pBottom, clipBounds.bottom);

        c.clipRect(clipBounds);
        // Passed down so strokes that would fall below one pixel become hairlines.
        float scale = parent.getScaleX();
        int childCount = parent.getChildCount();
        View file;
        int clidx, cellPos;
        int lft, tp, rgt, btm;
        TableLayoutManager.TableLayoutParams lp;
        CellData md;
        BorderGroup group;
        // When hasPendingAdapterUpdates() is true, groups are built and drawn but not stored, so they are rebuilt on the
        // next frame.
        boolean useCache = !parent.hasPendingAdapterUpdates();
        for (int cidx = 0; cidx < childCount; ++cidx) {
            file = parent.getChildAt(cidx);
            if (file == null) {
                return;
            }
            lp = (TableLayoutManager.TableLayoutParams) file.getLayoutParams();
            if (lp.isItemRemoved()) {
                continue;
            }
            clidx = lp.getViewLayoutPosition();
            lft = file.getLeft();
            tp = file.getTop();
            rgt = file.getRight();
            btm = file.getBottom();
            cellPos = cellIndexer.toIndex(clidx, colCount);
            // reuse the cached borders of this cell
            group = groupCache.get(cellPos);
            // A cached group is moved to this child's current bounds. Newly built groups already
            // use them.
            if (group != null) {
                group.drawGroup(c, tp, lft, rgt, btm, scale);
                continue;
            }
            md = tableModel.getCell(cellPos);
            if (md == null || md.isHidden()) {
                continue;
            }
            group = new BorderGroup();
            CellBorders mdColl = md.getBorders();
            // Cells without borders get no group and none is cached, so they are looked up again
            // every frame.
            if (mdColl != null) {
                CornerStyle csType = mdColl.getCornerStyle();
                BorderSpec[] topItms, leftItms, rightItms, bottomItems;
                leftItms = mdColl.getLeft();
                if (leftItms != null) {
                    group.addLeftBorders(leftItms, lft, tp, lft, btm, md, tableModel, csType);
                }
                topItms = mdColl.getTop();
                if (topItms != null) {
                    group.addTopBorders(topItms, lft, tp, rgt, tp, md, tableModel, csType);
                }
                rightItms = mdColl.getRight();
                if (rightItms != null) {
                    group.addRightBorders(rightItms, rgt, tp, rgt, btm, md, tableModel, csType);
                }
                bottomItems = mdColl.getBottom();
                if (bottomItems != null) {
                    group.addBottomBorders(bottomItems, lft, btm, rgt, btm, md, tableModel, csType);
                }
                // draw to scale at coords
                group.drawAllPlain(c, scale);
                if (useCache) {
                    groupCache.put(cellPos, group);
                }
            }
        }
        c.restore();
    }

    public void clearCache() {
        groupCache.clear();
    }

}
