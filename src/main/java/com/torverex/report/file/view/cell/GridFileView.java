/*
 * Picker that lays out square FileCells in a GridLayout, for either one file or many. Each
 * layoutChildren call clears the grid and derives rows, columns and cell size from the available
 * area and the multi-file flag. It then adds one cell per shown image and, when allowed, a
 * trailing add-button cell. Dark mode, validity, listener and image list are only stored and take
 * effect on the next layoutChildren.
 */
package com.torverex.report.file.view.cell;

import android.content.Context;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.torverex.report.ReportDrawables;
import com.torverex.report.file.view.FileSelectorLayout;

public class GridFileView extends FileSelectorLayout {
  private GridLayout gridLayout;
  private boolean dark;
  private boolean valid;
  private FileCellClickListener clickListener;
  private ImageItem[] selectedImages;


  public GridFileView(Context context) {
    super(context);
  }

  private void applyMultiLayout(GridSize gridSize, int width, int height) {
    int major = Math.max(width, height);
    int minor = Math.min(width, height);
    // Example at 1 px per dp, so inset 12 and max 82: a 400 by 200 area gives min(194, 188) = 188,
    // which is clamped to 82. computeSpan then yields 2 rows and 4 columns.
    int initSize = Math.min((major - FileCell.CELL_INSET) / 2, minor - FileCell.CELL_INSET);
    initSize = Math.min(FileCell.MAX_CELL_SIZE, Math.max(initSize, FileCell.MIN_CELL_SIZE));
    int[] span = computeSpan(width, height, initSize);
    gridSize.setRowCount(span[0]);
    gridSize.setColumnCount(span[1]);
    gridSize.setSize(initSize);

  }

  private void applySingleLayout(GridSize gridSize, int width, int height) {
    // The default GridSize size, MAX_CELL_SIZE, caps the single cell; no MIN clamp applies here.
    int initSize = Math.min(Math.min(width, height) - FileCell.CELL_PADDING * 2, gridSize.getSize());
    gridSize.setSize(initSize);
    gridSize.setColumnCount(1);
    gridSize.setRowCount(1);
  }

  private int[] computeSpan(int width, int height, int initSize) {
    int[] output = new int[2];
    if (height > width) {
      // 高度大于宽度，至少两行
      output[0] = Math.max(2, (height - FileCell.CELL_INSET) / initSize);
      output[1] = Math.max(1, (width - FileCell.CELL_INSET) / initSize);
    } else {
      // 高度不大于宽度，至少两列
      output[0] = Math.max(1, (height - FileCell.CELL_INSET) / initSize);
      output[1] = Math.max(2, (width - FileCell.CELL_INSET) / initSize);
    }
    return output;
  }

  private FileCell createButtonCell(GridSize gridSize) {
    FileCell cell = new FileCell(getContext());
    configureCell(cell, gridSize);
    String buttonUri = getButtonSrc();
    cell.setImageSource(buttonUri);
    cell.setItemType(0);
    // Button cells get no position or dark mode, so their taps report position 0 and action icon.
    cell.updateState();
    return cell;
  }

  private int computeCellCount(GridSize gridSize) {
    // One slot of the multi-file grid is kept for the add button, so a 2 by 4 grid holds 7 images.
    return getIsMultiFile() ? gridSize.getRowCount() * gridSize.getColumnCount() - 1 : 1;
  }

  private String getButtonSrc() {
    int drawable = dark ? ReportDrawables.buttonDark : ReportDrawables.buttonLight;
    if (!valid) {
      drawable = dark ? ReportDrawables.buttonDarkDisabled : ReportDrawables.buttonLightDisabled;
    }
    return "res://drawable/" + drawable;
  }

  private GridLayout.LayoutParams createCellParams(GridSize gridSize) {
    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
    params.height = gridSize.getSize();
    params.width = gridSize.getSize();
    return params;
  }

  private FileCell createImageCell(ImageItem imageItem, GridSize gridSize) {
      FileCell cell = new FileCell(getContext());
      configureCell(cell, gridSize);
      String imageUri = imageItem.getUri();
      cell.setImageSource(imageUri);
      cell.setItemType(2);
      cell.setDark(dark);
      // Cells at least half the maximum size get the delete badge; smaller ones stay plain type 2.
      if (gridSize.getSize() >= FileCell.MAX_CELL_SIZE / 2) {
        cell.setItemType(1);
      }
      cell.updateState();
      return cell;
    }

  private GridSize createGridSize(int width, int height) {
    GridSize gridSize = new GridSize();
    if (getIsMultiFile()) {
      applyMultiLayout(gridSize, width, height);
    } else {
      // 单选布局
      applySingleLayout(gridSize, width, height);
    }
    return gridSize;
  }

    private void configureCell(FileCell cell, GridSize gridSize) {
      cell.setSize(gridSize.getSize());
      cell.setFileCellClickListener(clickListener);
    }

    private boolean shouldShowAddButton() {
      // Multi-file mode always shows the button; single-file mode shows it only while no image is
      // selected. This needs a non-null image list.
      return   getIsMultiFile() || (!getIsMultiFile() && getSelectedImages().length == 0);
    }

    private boolean hasMoreImages(int cellCount) {
      return getSelectedImages().length > cellCount;
    }


  @Override
  public void layoutChildren(int availableWidth, int availableHeight) {
    gridLayout.removeAllViews();
    gridLayout.setOrientation(HORIZONTAL);
    GridSize gridSize = createGridSize(availableWidth, availableHeight);

    gridLayout.setRowCount(gridSize.getRowCount());
    gridLayout.setColumnCount(gridSize.getColumnCount());
    // 生成按钮单元格
    if (getSelectedImages() == null) {
      // A null list shows only the button cell; an empty array instead runs the loop below zero
      // times.
      gridLayout.addView(createButtonCell(gridSize), createCellParams(gridSize));
      return;
    }

    // 计算消耗的照片单元格
    int showCount = Math.min(getSelectedImages().length, computeCellCount(gridSize));
    for (int i = 0; i < showCount; i++) {
      FileCell cell = createImageCell(getSelectedImages()[i], gridSize);
      if (hasMoreImages(showCount) && i == showCount - 1) {
        cell.setShowMask(true);
        cell.setRestMount(getSelectedImages().length - showCount + (shouldShowAddButton() ? 1 : 0));
        // updateState runs again so the overlay replaces the delete badge set up in
        // createImageCell.
        cell.updateState();
      }
      cell.setPosition(i);
      gridLayout.addView(cell, createCellParams(gridSize));
    }
    if (shouldShowAddButton()) {
      gridLayout.addView(createButtonCell(gridSize), createCellParams(gridSize));
    }
  }

  @Override
  protected void initViews() {
    setGravity(Gravity.CENTER);
    gridLayout = new GridLayout(getContext());
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    gridLayout.setLayoutParams(params);
    gridLayout.setPadding(FileCell.CELL_PADDING, FileCell.CELL_PADDING, FileCell.CELL_PADDING, FileCell.CELL_PADDING);
    // Clipping is off so badges pushed outside a cell by negative margins still draw.
    gridLayout.setClipToOutline(false);
    gridLayout.setClipChildren(false);
    gridLayout.setClipToPadding(false);
    addView(gridLayout);
    setContainerLayout(gridLayout);
  }

  @Override
   public GridLayout getContainerLayout() {
     return (GridLayout) super.getContainerLayout();
   }

  public ImageItem[] getSelectedImages() {
    return selectedImages;
  }

  public void setDark(boolean dark) {
    this.dark = dark;
  }

  public void setFileCellClickListener(FileCellClickListener listener) {
    // Cells copy the listener when they are created, so a new listener reaches them only after the
    // next layoutChildren.
    this.clickListener = listener;
  }

  public void setSelectedImages(ImageItem[] selectedImages) {
    this.selectedImages = selectedImages;
  }

  @Override
  public void setValid(boolean valid) {
    this.valid = valid;
  }

}
