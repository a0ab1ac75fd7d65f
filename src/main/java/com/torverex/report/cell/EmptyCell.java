/*
 * A placeholder cell holder: binding and view creation do nothing, and getView returns null, so
 * this holder supplies no view for its cell.
 */
package com.torverex.report.cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torverex.report.border.model.CellData;

public class EmptyCell extends CellViewHolder {

    public EmptyCell(ViewGroup container) {
        super(container);
    }

    @Override
    public void bindData(CellData cell) {

    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    protected void createView(Context context) {

    }
}
