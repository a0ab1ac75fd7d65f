/*
 * Binds a selector cell from a choice group model and reports item checks. bindData keeps the cell
 * and applies alignment, theme and text style. It then passes the items and all selection options
 * to the selector and refreshes its items last. When an item is checked, a message with the item
 * index, its checked state and a refresh flag is sent for the cell.
 */
package com.torverex.report.cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.torverex.report.border.model.CellData;
import com.torverex.report.border.model.TextStyle;
import com.torverex.report.model.ChoiceGroupModel;
import com.torverex.selector.OnItemCheckedListener;
import com.torverex.selector.SelectView;
import com.torverex.model.ItemState;

public class SelectCell extends CellViewHolder implements OnItemCheckedListener {

    private SelectView selector;
    private CellData cellData;

    public SelectCell(ViewGroup parent) {
        super(parent);
    }

    private void applyCommonProps(CellData cell) {
        selector.setGravity(computeGravity(cell));
        selector.setThemeColor(cell.getThemeColor());
        TextStyle textStyle = cell.getTextStyle();
        if(textStyle != null) {
            selector.setTextSize(textStyle.getTextSize());
            selector.setTextColor(textStyle.getTextColor());
            applyPaintStyle(selector.getTextPaint(), textStyle);
        }
    }

    @Override
    public void bindData(CellData cellData) {
        // Kept for onItemChecked, which reads the model and position from it.
        this.cellData = cellData;
        applyCommonProps(cellData);
        ChoiceGroupModel model = (ChoiceGroupModel) cellData.getModel();
        selector.setIsDark(model.isDark());
        selector.setVisible(model.isVisible() && cellData.isVisible());
        // Both visibility and the enabled state also need the cell itself to be visible.
        selector.setEnabled(model.isEnabled() && cellData.isVisible());
        selector.setItems(model.getItems());
        selector.setMultiSelect(model.isMultiselect(),model.isChosenAll());
        selector.setValid(model.isValid());
        selector.setIsValidChanged(model.isValueChanged());
        selector.setAdaptive(model.isAdaptive());
        selector.setColumnsInRow(model.getColumnsInRow());
        selector.setIsAllowBlank(model.isAllowBlank());
        selector.setUnselectedIconColor(model.getUnselectedIconColor());
        // Called after every setting, so the items are refreshed with the full configuration.
        selector.refreshItems();
    }

    @Override
    public View getView() {
        return selector;
    }

    @Override
    protected void createView(Context context) {
        selector = new SelectView(context);
        selector.setOnItemCheckedListener(this);
    }

    @Override
    public void onItemChecked(View v, ItemState item, int index) {
        // An index of -1 is sent as the model's chosen-all key instead.
        if(index == -1){
           ChoiceGroupModel model = (ChoiceGroupModel) cellData.getModel();
           index = model.getChosenAllKey();
        }
        WritableMap data = Arguments.createMap();
        data.putInt("index", index);
        data.putBoolean("isSelected", item.isChecked());
        data.putBoolean("needRefresh", selector.isValidChanged());
        WritableMap eventData = buildCellMessage(cellData, "cellContent");
        // This replaces the data map from buildCellMessage, so the message has no touchTarget.
        eventData.putMap("data", data);
        sendCellMessage(eventData);
    }
}
