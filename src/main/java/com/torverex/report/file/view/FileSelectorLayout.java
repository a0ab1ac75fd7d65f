/*
 * Base LinearLayout for the file pickers. Subclasses build their views in initViews, register
 * through setContainerLayout the view group that setVisible shows or removes, and place cells in
 * layoutChildren. The multi-file flag is only stored here.
 */
package com.torverex.report.file.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torverex.report.file.view.cell.CellClickEvent;

public abstract class FileSelectorLayout extends LinearLayout {
  private ViewGroup containerLayout;
  private boolean isMultiFile;

  public FileSelectorLayout(Context context) {
    super(context);
    // initViews runs before any subclass field initializers, so a subclass field given an
    // initializer would overwrite what initViews set.
    initViews();
  }

  public ViewGroup getContainerLayout() {
    return containerLayout;
  }

  public boolean getIsMultiFile() {
    return isMultiFile;
  }

  public void setContainerLayout(ViewGroup containerLayout) {
    this.containerLayout = containerLayout;
  }

  public void setIsMultiFile(boolean isMultiFile) {
    this.isMultiFile = isMultiFile;
  }

  public void setVisible(boolean visible) {
    containerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public abstract void layoutChildren(int availableWidth, int availableHeight);

  protected abstract void initViews();

  public void setSelectedCount(int count) {}

  public abstract void setValid(boolean valid);

  public interface FileCellClickListener {
    void onCellClick(CellClickEvent event);
  }
}
