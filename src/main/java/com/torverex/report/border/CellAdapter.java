/*
 * Adapts one rectangular page of a ReportGrid to a RecyclerView, mapping adapter positions
 * row-major onto the window that starts at startRow/startCol and spans rowCount by colCount cells.
 * Each position's view type comes from its CellData. Holders of type 1 are empty placeholders that
 * only get layout params pointing at their real cell; every other holder gets spans, background,
 * padding and sort-icon text. Recycled holders go to the PageRecyclerView's report cache.
 * refreshCell pulls a cached view back under layout control before notifying a change. The
 * recyclerView field is set only in onAttachedToRecyclerView, so refreshCell and refreshCellHolder
 * need the adapter attached first.
 */
package com.torverex.report.border;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.recyclerview.widget.RecyclerView;

import com.torverex.base.layout.DraweeLinearLayout;
import com.torverex.base.util.StringUtils;
import com.torverex.base.widget.TableLayoutManager;
import com.torverex.report.ResourceIds;
import com.torverex.report.cell.CellViewHolder;
import com.torverex.report.cell.IconTextCell;
import com.torverex.report.border.model.CellBackground;
import com.torverex.report.border.model.CellData;
import com.torverex.report.border.model.ReportGrid;
import com.torverex.report.module.utils.CellViewFactory;
import com.torverex.report.module.utils.PageRecyclerView;

public class CellAdapter extends RecyclerView.Adapter<CellViewHolder> {
  private int rowCount;
  private int colCount;
  private ReportGrid cells;
  /**
   * Fixed at construction as rowCount * colCount and never recomputed, even if the grid behind
   * cells changes.
   */
  private int itemCount;
  private int startRow;
  private int startCol;
  private int reactTag;
  private PageRecyclerView recyclerView;

  public CellAdapter(int startRow, int startCol, int rowCount, int colCount, ReportGrid cells, int reactTag) {
    super();
    this.cells = cells;
    this.startRow = startRow;
    this.startCol = startCol;
    this.rowCount = rowCount;
    this.colCount = colCount;
    this.itemCount = rowCount * colCount;
    this.reactTag = reactTag;
  }

  /**
   * Converts a row-major position into grid coordinates: with colCount 4, startRow 10 and startCol
   * 2, position 9 gives local row 2, column 1, so grid cell (12, 3).
   */
  private CellData getCellAt(int position) {
    int cellRow = position / colCount;
    int cellCol = position % colCount;

    cellRow += startRow;
    cellCol += startCol;
    return (CellData) (cells.getRow(cellRow).get(cellCol));
  }

  /**
   * Returns the adapter position of the cell at the given row and column, or -1 if it is outside this page.
   */
  private int positionOf(int row, int col) {
    if ((row < startRow) || (row >= startRow + rowCount)) {
      return -1;
    }

    if ((col < startCol) || (col >= startCol + colCount)) {
      return -1;
    }

    // Inverse of getCellAt: cell (12, 3) on the page above gives (12 - 10) * 4 + (3 - 2) = 9.
    return (row - startRow) * colCount + col - startCol;

  }

  /**
   * Looks up the report cache's view for this position and type. A view found with no parent is
   * handed back to the layout manager through stopIgnoringView, so the notifyItemChanged that
   * follows in refreshCell can rebind it.
   */
  private void attachCachedView(CellData cellData, int position) {
    int viewType = cellData.getViewType();
    View cachedView = recyclerView.getReportCacheExtension().getViewForPositionAndType(null, position, viewType);
    if (cachedView != null) {
      if (cachedView.getParent() == null) {
        recyclerView.getLayoutManager().stopIgnoringView(cachedView);
      }
    }
  }

  /**
   * Placeholder cells carry a link to the cell that actually covers them. Nothing is changed when
   * that real cell is missing or hidden. Otherwise the placeholder gets 1x1 full-span params whose
   * position is the real cell's adapter position, which is -1 when the real cell lies outside this
   * page.
   */
  private void applySpanLayout(SpaceHolder holder, CellData fakeCellData) {
    CellData realCell = fakeCellData.getRealCell();
    if ((realCell == null) || realCell.isHidden()) {
      return;
    }

    TableLayoutManager.TableLayoutParams params = new TableLayoutManager.TableLayoutParams();
    params.setColumnSpan(1);
    params.setRowSpan(1);
    params.setFullSpan(true);
    int position = positionOf(realCell.getRow(), realCell.getColumn());
    params.setPosition(position);
    holder.itemView.setLayoutParams(params);
  }

  private void bindCell(CellViewHolder holder, CellData cellData, ReportGrid grid) {
    TableLayoutManager.TableLayoutParams layoutParams = (TableLayoutManager.TableLayoutParams) holder.itemView.getLayoutParams();
    ViewGroup container = holder.getContainer();
    boolean drawee = container instanceof DraweeLinearLayout;
    // The container is released before anything new is bound, because the holder may come recycled
    // from a different cell.
    if (drawee) {
      DraweeLinearLayout drawee2 = (DraweeLinearLayout) container;
      drawee2.release();
    }
    // Existing params are reused so only the spans are overwritten; a holder without params gets
    // fresh ones.
    if (layoutParams == null) {
      layoutParams = new TableLayoutManager.TableLayoutParams();
    }

    layoutParams.setColumnSpan(cellData.getColumnSpan());
    layoutParams.setRowSpan(cellData.getRowSpan());

    holder.itemView.setLayoutParams(layoutParams);

    Drawable drawable = cellData.getBackgroundDrawable();
    CellBackground cellBackground = cellData.getBackground();
    // An image URI takes precedence over the drawable background, and only a DraweeLinearLayout
    // container is given the image, so other containers get neither background.
    if (cellBackground != null && !TextUtils.isEmpty(cellBackground.getImageUri())) {
      int width = CellViewHolder.computeWidth(grid, cellData);
      int height = CellViewHolder.computeHeight(grid, cellData);
      // A negative computed size returns at once, so padding, sort-icon text and holder.bindCell
      // are all skipped for this bind.
      if (height < 0 || width < 0) {
        return;
      }
      String imageUri = cellBackground.getImageUri();
      String layoutType = cellBackground.getLayoutType();

      if (drawee) {
        DraweeLinearLayout drawee2 = (DraweeLinearLayout) container;
        drawee2.setBackgroundLayoutType(layoutType);
        drawee2.setImageUri(imageUri);
      }
    } else {
      // A null drawable here removes any background left over from a previous bind of this holder.
      holder.itemView.setBackground(drawable);
    }

    int leftPadding = cellData.getPaddingLeft();
    int rightPadding = cellData.getPaddingRight();
    int topPadding = cellData.getPaddingTop();
    int bottomPadding = cellData.getPaddingBottom();
    holder.itemView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    bindText(holder, cellData);
    holder.bindCell(grid, cellData);
  }

  /**
   * The sort icon name decides the label: an empty name hides it, otherwise it is shown with
   * getSortIconColor's value passed as the second argument.
   */
  private void bindText(CellViewHolder holder, CellData cellData) {
    String iconText = cellData.getSortIconName();
    int defaultSize = cellData.getSortIconColor();
    if (StringUtils.isEmpty(iconText)) {
      holder.setLabelVisibility(View.GONE);
    } else {
      holder.setLabelVisibility(View.VISIBLE);
      holder.setIconText(iconText, defaultSize);
    }

  }

  public boolean refreshCell(CellData cellData) {
    int position = positionOf(cellData.getRow(), cellData.getColumn());
    // Cells outside this page return false without any notification or cache lookup.
    if (position == -1) {
      return false;
    }
    attachCachedView(cellData, position);
    notifyItemChanged(position);
    return true;

  }

  @Override
  public int getItemCount() {
    return itemCount;
  }

  @Override
  public int getItemViewType(int position) {
    CellData cellData = getCellAt(position);
    return cellData.getViewType();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public void onBindViewHolder(CellViewHolder holder, int position) {
    // Guards getCellAt, which divides by colCount.
    if (colCount == 0) {
      return;
    }
    holder.setReactTag(reactTag);
    CellData cellData = getCellAt(position);
    if (cellData == null) {
      return;
    }
    holder.itemView.setTag(ResourceIds.cellDataTag, cellData);
    // When getItemViewType() is 1 the holder is treated as a SpaceHolder; any other holder is bound as a full
    // cell.
    if (holder.getItemViewType() == 1) {
      applySpanLayout((SpaceHolder) holder, cellData);
    } else {
      bindCell(holder, cellData, cells);
    }
  }

  @Override
  public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return CellViewFactory.createViewHolder(parent.getContext(), viewType);
  }


  @Override
  public void onViewRecycled(CellViewHolder holder) {
    super.onViewRecycled(holder);
    // recyclerView is set only in onAttachedToRecyclerView; before that, onViewRecycled skips returning the holder to the report
    // cache.
    if (recyclerView != null) {
      recyclerView.getReportCacheExtension().recycle(holder);
    }
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    // The cast requires a PageRecyclerView; attaching this adapter to any other RecyclerView
    // throws ClassCastException here.
    this.recyclerView = (PageRecyclerView) recyclerView;
  }

  public void refreshCellHolder(CellData cellData) {
    if (cellData == null) {
      return;
    }
    int position = positionOf(cellData.getRow(), cellData.getColumn());
    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
    // Only holders implementing IconTextCell are reset; any other holder, or none at that
    // position, is left as is.
    if (holder instanceof IconTextCell) {
      ((IconTextCell) holder).resetView();
    }
  }

  /**
   * Holder for view type 1: an empty Space view whose placement comes entirely from
   * applySpanLayout, which is why bindData does nothing.
   */
  public static class SpaceHolder extends CellViewHolder {
    private Space spaceView;

    public SpaceHolder(ViewGroup parent) {
      super(parent);
    }

    @Override
    public View getView() {
      return spaceView;
    }

    @Override
    protected void createView(Context context) {
      spaceView = new Space(context);
    }


    @Override
    public void bindData(CellData cellData) {

    }
  }
}
