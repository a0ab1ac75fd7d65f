/*
 * Flow layout that owns one ItemListAdapter and forwards each setting to it. Most setters only
 * store values on the adapter, and refreshItems calls the adapter's populate. validChanged is only
 * stored here for callers to read.
 */
package com.torverex.selector;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.torverex.flowlayout.FlowLayout;
import com.torverex.model.ItemState;

import java.util.List;

public class SelectView extends FlowLayout {
    private ItemListAdapter adapter;
    private boolean validChanged;

    public SelectView(Context context) {
        this(context, null);
    }

    public SelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The adapter is created and set here, so every forwarding method has a target from
        // construction on.
        adapter = new ItemListAdapter(getContext());
        setAdapter(adapter);
    }

    public boolean isValidChanged() {
        return validChanged;
    }

    public void setIsAllowBlank(boolean canAllBlank) {
        adapter.setAllowBlank(canAllBlank);
    }

    public void setIsDark(boolean isDark) {
        adapter.setDark(isDark);
    }

    public void setIsValidChanged(boolean validChanged) {
        this.validChanged = validChanged;
    }

    public void setItems(List<ItemState> itemList) {
        adapter.setItems(itemList);
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        adapter.setOnItemCheckedListener(listener);
    }

    public void setMultiSelect(boolean isMultiple, boolean hasSelectAll) {
        adapter.setMultiSelect(isMultiple, hasSelectAll);
    }

    public void setUnselectedIconColor(int unselectedIconColor) {
        adapter.setUnselectedIconColor(unselectedIconColor);
    }

    public void setThemeColor(int color) {
        adapter.setThemeColor(color);
    }

    public void setValid(boolean valid) {
        adapter.setValid(valid);
    }

    public void setVisible(boolean isVisible) {
        adapter.setVisible(isVisible);
    }

    public TextPaint getTextPaint() {
        // Returns the adapter's own paint, creating one if it is unset, so changes to its bold,
        // skew or underline flags show at the next bind.
        TextPaint paint = adapter.getTextPaint();
        if (paint == null) {
            paint = new TextPaint();
            adapter.setTextPaint(paint);
        }
        return paint;
    }

    public void setTextPaint(TextPaint textPaint) {
        adapter.setTextPaint(textPaint);
    }

    public void setTextColor(int color) {
        this.adapter.setTextColor(color);
    }

    public void setTextSize(float fontSize) {
        adapter.setTextSize(fontSize);
    }

    public void refreshItems() {
        adapter.populate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Also updates the adapter, whose own flag gates taps and sets the 0.4 alpha.
        adapter.setEnabled(enabled);
    }
}
