/*
 * Holds a choice group's layout (adaptive, columns per row), its selection mode, its select-all
 * options, and the list of ItemState entries whose checked flags record the current selection.
 * setValid also records whether validity flipped, which isValueChanged exposes.
 */
package com.torverex.report.model;

import com.torverex.model.ItemState;

import java.util.ArrayList;
import java.util.List;

public class ChoiceGroupModel extends ControlModel{
    private boolean adaptive;
    private int columnsInRow;
    private boolean multiselect;
    private boolean chosenAll;
    private int chosenAllKey;
    private boolean allowBlank;
    /**
     * Starts true, so a first setValid(false) reports a change and a first setValid(true) does
     * not.
     */
    private boolean valid=true;
    /**
     * Overwritten on every setValid call, so it reflects only the latest one: from the start,
     * false then false leaves it false.
     */
    private boolean valueChanged;
    /**
     * Starts as an empty list, so getItems does not return null before setItems. setItems replaces
     * the reference rather than copying the list.
     */
    private List<ItemState> items=new ArrayList<>();
    private int unselectedIconColor;

    public void setMultiselect(boolean multiselect) {
        this.multiselect = multiselect;
    }

    public void setUnselectedIconColor(int unselectedIconColor) {
        this.unselectedIconColor = unselectedIconColor;
    }

    public void setValid(boolean valid) {
        // remembers whether the valid flag differs from its previous value
        this.valueChanged = this.valid != valid;
        this.valid = valid;
    }

    public int getChosenAllKey() {
        return chosenAllKey;
    }

    public int getColumnsInRow() {
        return columnsInRow;
    }

    public List<ItemState> getItems() {
        return items;
    }

    public int getUnselectedIconColor() {
        return unselectedIconColor;
    }

    public boolean isChosenAll() {
        return chosenAll;
    }

    public boolean isAdaptive() {
        return adaptive;
    }

    public boolean isAllowBlank() {
        return allowBlank;
    }

    public boolean isMultiselect() {
        return multiselect;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isValueChanged() {
        return valueChanged;
    }

    public void setAdaptive(boolean adaptive) {
        this.adaptive = adaptive;
    }

    public void setAllowBlank(boolean allowBlank) {
        this.allowBlank = allowBlank;
    }

    public void setChosenAllKey(int chosenAllKey) {
        this.chosenAllKey = chosenAllKey;
    }

    public void setColumnsInRow(int columnsInRow) {
        this.columnsInRow = columnsInRow;
    }

    public void setChosenAll(boolean chosenAll) {
        this.chosenAll = chosenAll;
    }

    public void setItems(List<ItemState> items) {
        this.items = items;
    }
}
