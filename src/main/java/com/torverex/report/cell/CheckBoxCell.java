/*
 * Binds a check box cell and reports user changes. bindData keeps the cell and applies alignment,
 * theme and text style, then the model's checked state, colors and text. The check box is enabled
 * and visible only when the cell is visible too. When the checked state changes, the new value is
 * written into the model and a message with column, row and isSelected is sent.
 */
package com.torverex.report.cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.torverex.base.util.StringUtils;
import com.torverex.checkbox.CheckBoxView;
import com.torverex.checkbox.OnCheckedChangeListener;
import com.torverex.report.border.model.CellData;
import com.torverex.report.border.model.TextStyle;
import com.torverex.report.model.RadioModel;

public class CheckBoxCell extends CellViewHolder implements OnCheckedChangeListener {

    private CheckBoxView checkBox;
    private CellData cellData;

    public CheckBoxCell(ViewGroup parent) {
        super(parent);
    }

    private void applyCommonProps(CellData cell) {
        checkBox.setGravity(computeGravity(cell));
        checkBox.setThemeColor(cell.getThemeColor());
        TextStyle textStyle = cell.getTextStyle();
        if(textStyle != null) {
            checkBox.setTextSize((int) textStyle.getTextSize());
            checkBox.setTextColor(textStyle.getTextColor());
            applyPaintStyle(checkBox.getPaint(), textStyle);
        }
    }

    @Override
    public void bindData(CellData cellData) {
        // Kept so onCheckedChanged can find the model and position of the cell shown now.
        this.cellData = cellData;
        applyCommonProps(cellData);
        RadioModel data = (RadioModel) cellData.getModel();
        checkBox.setIsDark(data.isDark());
        checkBox.setUnselectedIconColor(data.getUnselectedIconColor());
        checkBox.setChecked(data.isValue());
        checkBox.setEnabled(data.isEnabled() && cellData.isVisible());
        checkBox.setVisible(data.isVisible() && cellData.isVisible());

        String text = data.getText();
        TextStyle textStyle = cellData.getTextStyle();
        if (textStyle != null && textStyle.isItalic() && StringUtils.isNotEmpty(text))
            checkBox.setText(text + " ");
        else
            checkBox.setText(text);
    }

    @Override
    public View getView() {
        return checkBox;
    }

    @Override
    protected void createView(Context context) {
        checkBox = new CheckBoxView(context);
        checkBox.setDataChangeListener(this);
    }

    @Override
    public void onCheckedChanged(boolean isCheck) {
        CellData cell = cellData;
        // Before the first bind there is no cell, so the change is dropped.
        if(cell == null)
            return;
        RadioModel radio = (RadioModel) cell.getModel();
        // Written to the model so a later bind of this cell shows the new state.
        radio.setValue(isCheck);
        // Unlike buildCellMessage, data here carries only isSelected, with no touchTarget.
        WritableMap data = Arguments.createMap();
        data.putBoolean("isSelected", isCheck);
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("column", cell.getColumn());
        eventData.putInt("row", cell.getRow());
        eventData.putMap("data", data);
        sendCellMessage(eventData);
    }
}
