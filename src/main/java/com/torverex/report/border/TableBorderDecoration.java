/*
 * Draws cell borders on top of a `RecyclerView` laid out by `TableLayoutManager`, without
 * reserving any space around items. For each visible child, it maps the layout position to a cell
 * index and looks up a `BorderGroup` cached under that index. A cached group is repositioned to
 * the child's current edges and drawn. Otherwise a group is built from the cell's border specs at
 * the child's current coordinates, drawn in place, and stored unless adapter updates are pending.
 * Drawing is clipped to the area inside the parent's padding.
 */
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

public class TableBorderDecoration extends RecyclerView.ItemDecoration {
    private ReportGrid tableModel;
    private GridIndexer cellIndexer;
    /**
     * Keyed by cell index rather than adapter position; entries persist across frames until
     * `clearCache` is called.
     */
    private SparseArray<BorderGroup> groupCache = new SparseArray<>(128);
    private Rect clipBounds = new Rect();
    
    public TableBorderDecoration(ReportGrid tableModel, GridIndexer cellIndexer) {
        this.tableModel = tableModel;
        this.cellIndexer = cellIndexer;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Borders are drawn over cells rather than beside them, so no item gets extra offsets.
        if (parent.getLayoutManager() instanceof TableLayoutManager) {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Skips frames with nothing to draw: pre-layout passes, no children, another layout
        // manager, no metrics, an empty grid, or an empty clip.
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
        c.getClipBounds(clipBounds);
        if (clipBounds.width() == 0 || clipBounds.height() == 0) {
            return;
        }
        int pLeft = parent.getPaddingLeft();
        int pRight = parent.getWidth() - parent.getPaddingRight();
        int pTop = parent.getPaddingTop();
        int pBottom = parent.getHeight() - parent.getPaddingBottom();
        c.save();
        // Intersects the canvas clip with the padded interior so borders never paint over the
        // padding.
        clipBounds.left = Math.max(pLeft, clipBounds.left);
        clipBounds.top = Math.max(pTop, clipBounds.top);
        clipBounds.right = Math.min(pRight, clipBounds.right);
        clipBounds.bottom = Math.min(pBottom, clipBounds.bottom);

        c.clipRect(clipBounds);
        // The parent's horizontal scale is passed on so that very thin strokes can fall back to
        // hairlines.
        float scale = parent.getScaleX();
        int childCount = parent.getChildCount();
        View child;
        int layoutPosition, cellPos;
        int lft, tp, rgt, btm;
        TableLayoutManager.TableLayoutParams lp;
        CellData cell;
        BorderGroup group;
        // When hasPendingAdapterUpdates() is true, groups are built and drawn but not stored, so they are rebuilt on the
        // next frame.
        boolean useCache = !parent.hasPendingAdapterUpdates();
        for (int i = 0; i < childCount; ++i) {
            child = parent.getChildAt(i);
            if (child == null) {
                return;
            }
            lp = (TableLayoutManager.TableLayoutParams) child.getLayoutParams();
            if (lp.isItemRemoved()) {
                continue;
            }
            layoutPosition = lp.getViewLayoutPosition();
            lft = child.getLeft();
            tp = child.getTop();
            rgt = child.getRight();
            btm = child.getBottom();
            // Cell lookups and the cache both use this index, not the raw layout position.
            cellPos = cellIndexer.toIndex(layoutPosition, colCount);
            // reuse the cached borders of this cell
            group = groupCache.get(cellPos);
            // Geometry is reused, and only the position is taken from the child's current edges.
            if (group != null) {
                group.drawGroup(c, tp, lft, rgt, btm, scale);
                continue;
            }
            cell = tableModel.getCell(cellPos);
            // Hidden or missing cells get no group and are checked again on every frame.
            if (cell == null || cell.isHidden()) {
                continue;
            }
            // Coordinates are the child's current edges, so the group starts out in absolute
            // positions.
            group = new BorderGroup();
            CellBorders borders = cell.getBorders();
            if (borders != null) {
                CornerStyle cornerStyle = borders.getCornerStyle();
                BorderSpec[] topSpecs, leftSpecs, rightSpecs, bottomSpecs;
                leftSpecs = borders.getLeft();
                if (leftSpecs != null) {
                    group.addLeftBorders(leftSpecs, lft, tp, lft, btm, cell, tableModel, cornerStyle);
                }
                topSpecs = borders.getTop();
                if (topSpecs != null) {
                    group.addTopBorders(topSpecs, lft, tp, rgt, tp, cell, tableModel, cornerStyle);
                }
                rightSpecs = borders.getRight();
                if (rightSpecs != null) {
                    group.addRightBorders(rightSpecs, rgt, tp, rgt, btm, cell, tableModel, cornerStyle);
                }
                bottomSpecs = borders.getBottom();
                if (bottomSpecs != null) {
                    group.addBottomBorders(bottomSpecs, lft, btm, rgt, btm, cell, tableModel, cornerStyle);
                }
                // draw to scale at coords
                group.drawAllPlain(c, scale);
                // Cells whose borders are null are never cached and fall through this lookup on
                // every frame.
                if (useCache) {
                    groupCache.put(cellPos, group);
                }
            }
        }
        c.restore();
    }

    /**
     * Removes all stored groups so that each visible cell's borders are rebuilt from the model on
     * the next draw.
     */
    public void clearCache() {
        groupCache.clear();
    }

}
