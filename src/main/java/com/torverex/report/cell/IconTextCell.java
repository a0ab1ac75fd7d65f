/*
 * Shows a cell through a CellEditorView. createView builds the editor, and bindData styles its
 * text and icon, tags it with the cell's position and hands it the cell's EditModel. bindData
 * returns early while no editor exists, so createView must run before any bind.
 */
package com.torverex.report.cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torverex.report.border.model.CellData;
import com.torverex.report.border.model.TextStyle;
import com.torverex.report.model.EditModel;
import com.torverex.report.cell.view.CellEditorView;

public class IconTextCell extends CellViewHolder {

    private CellEditorView iconTextView;

    public IconTextCell(ViewGroup container) {
        super(container);
    }

    /**
     * Gravity and icon color are set on every bind. Font size, color and paint styling are set
     * only when the cell has a text style, and are otherwise left untouched. Both the edit paint
     * and the display paint get the same style.
     */
    private void applyTextStyle(CellData cell) {
        int gravity = computeGravity(cell);
        this.iconTextView.setTextGravity(gravity);
        this.iconTextView.setIconColor(cell.getIconColor());
        TextStyle style = cell.getTextStyle();
        if (style != null) {
            this.iconTextView.setTextSize((int) style.getFontSize());
            this.iconTextView.setTextColor(style.getColor());
            applyPaintStyle(this.iconTextView.getPaint(), style);
            applyPaintStyle(this.iconTextView.getShowTextPaint(), style);
        }
    }

    @Override
    public void bindData(CellData cell) {
        if (this.iconTextView == null) return;
        applyTextStyle(cell);
        this.iconTextView.setCellPosition(getReactTag(), cell.getColumn(), cell.getRow());
        // The model is changed in place. Once a hidden cell turns the model's visible or enabled
        // flag off, the flag stays off on later binds of that model, because each new value is
        // ANDed with the old one.
        EditModel model = (EditModel) cell.getModel();
        model.setSelectable(cell.isSelectable());
        model.setVisible(model.isVisible() && cell.isVisible());
        model.setEnabled(model.isEnabled() && cell.isVisible());
        this.iconTextView.setViewModel(model);
    }

    @Override
    public View getView() {
        return iconTextView;
    }

    @Override
    protected void createView(Context context) {
        this.iconTextView = new CellEditorView(context);
    }

    public void resetView() {
        iconTextView.switchToEdit();
    }
}
