/*
 * Binds an input cell whose view needs an input type, so the view is built after the base
 * constructor rather than in createView. bindData applies alignment, icon color and text style,
 * then the model's text, watermark, placeholder color and validity. The view is visible and
 * enabled only when the cell is visible too.
 */
package com.torverex.report.cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torverex.base.util.ColorParser;
import com.torverex.report.border.model.CellData;
import com.torverex.report.border.model.TextStyle;
import com.torverex.report.model.TextInputModel;
import com.torverex.report.cell.view.ButtonCellView;

public class InputCell extends CellViewHolder {

    private ButtonCellView inputView;

    public InputCell(ViewGroup parent, int inputType) {
        super(parent);
        initInputView(parent.getContext(), inputType);
        // The base constructor attached nothing because getView was still null, so the view is
        // attached here.
        attachView(parent, getView());
    }

    private void applyInputStyle(CellData cellData) {
        inputView.setTextGravity(computeGravity(cellData));
        inputView.setIconColor(cellData.getIconColor());
        TextStyle textStyle = cellData.getTextStyle();
        if(textStyle != null) {
            inputView.setTextSize((int) textStyle.getTextSize());
            inputView.setTextColor(textStyle.getTextColor());
            applyPaintStyle(inputView.getPaint(), textStyle);
        }
    }

    @Override
    public void bindData(CellData cellData) {
        // Guards against a bind before initInputView has run.
        if(inputView == null)
            return;
        applyInputStyle(cellData);

        TextInputModel model = (TextInputModel) cellData.getModel();

        inputView.setViewText(model.getText());

        inputView.setWatermark(model.getWatermark());
        inputView.setPlaceholderColor(ColorParser.parse(model.getName()));
        inputView.setVisible(cellData.isVisible() && model.isVisible());
        inputView.setEnabled(cellData.isVisible() && model.isEnabled());
        inputView.setValid(model.isValid());
    }

    @Override
    public View getView() {
        return inputView;
    }

    // The input view is created later by initInputView, once the input type is known.
    @Override
    protected void createView(Context context) {
    }

    protected void initInputView(Context context, int inputType) {
        // Taps routed by handleTapAt reach the base onClick and send a cellContent message.
        setClickListener(this);
        inputView = new ButtonCellView(context, inputType);
    }

}
