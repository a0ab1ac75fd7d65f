package com.torverex.report.cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torverex.report.border.model.CellData;
import com.torverex.report.border.model.TextStyle;
import com.torverex.report.model.TextListModel;
import com.torverex.report.cell.view.AxisLabelView;

/**
 * Renders the model's text list through AxisLabelView.
 */
public class TextCell extends CellViewHolder {

    private AxisLabelView view;

    public TextCell(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void bindData(CellData cellData) {
        TextStyle textStyle = cellData.getTextStyle();
        // The model must be a TextListModel, and textStyle is used without a null check.
        TextListModel model =(TextListModel)cellData.getModel();
        view.setTextSize(textStyle.getTextSize());
        view.setBackSlash(model.isBackslash());
        view.setData(model.getTexts());
        view.setTextColor(textStyle.getTextColor());
        // Bold plus italic takes the combined style first. With neither flag set, the style is reset,
        // as the holder may have shown a bold or italic cell before.
        if (textStyle.isBold() && textStyle.isItalic())
            view.setBoldItalic();
        else if (textStyle.isBold())
            view.setBold();
        else if (textStyle.isItalic())
            view.setItalic();
        else
            view.setNormal();
        view.setVisible(cellData.isVisible());
        // A single redraw after all the setters above.
        view.invalidate();
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    protected void createView(Context context) {
        view = new AxisLabelView(context);
    }
}
