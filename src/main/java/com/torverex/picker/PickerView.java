/*
 * A wheel picker for React Native that shows labeled items, each with an integer value and an
 * optional text color. setItems rebuilds the labels, colors and values. Before redrawing, it uses
 * the stored selectedValue to find the matching new position, so a selection follows its value
 * when the list changes. Wheel movement updates the stored position and value and notifies the
 * OnSelectListener, and draw clips to the view bounds unless overflow is "visible".
 */
package com.torverex.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public class PickerView extends WheelPicker {

    public interface OnSelectListener {
        void onSelect(int position);
    }

    /**
     * The values array runs parallel to the displayed labels. A selectedValue of -1 means no value
     * has been recorded yet, so syncSelection falls back to the position instead.
     */
    private Integer[] values;
    private int selectedPosition = 0;
    private int selectedValue = -1;
    private final Rect drawRect = new Rect();
    private OnSelectListener listener;
    private String overflow = "hidden";

    public PickerView(Context context) {
        super(context);
        setMinValue(0);
        setMaxValue(0);
        // The wheel starts with a single slot and shows five rows at a time until setItems
        // supplies real items.
        setShowCount(5);
        setOnValueChangedListener(new OnValueChangedListener() {
            @Override
            public void onValueChanged(WheelPicker picker, int oldVal, int newVal) {
                // The position and value change only while a listener is attached, so without one
                // the wheel moves but the stored selection does not.
                if (listener != null) {
                    if (values != null && newVal < values.length) {
                        selectedValue = values[newVal];
                    }
                    selectedPosition = newVal;
                    listener.onSelect(newVal);
                }
            }
        });
    }

    /**
     * Returns the first index holding the value, or -1 if none does. It expects values to be set,
     * which setItems does before calling syncSelection.
     */
    private int indexOfValue(int value) {
        for (int index = 0; index < values.length; index++) {
            if (value == values[index]) {
                return index;
            }
        }
        return -1;
    }

    /**
     * With values [10,20,30] and 20 recorded, changing the items to [20,40] moves the position to
     * 0. If the value disappears the position resets to 0. With no recorded value, it records the
     * value at the current position, clamped to the last item.
     */
    private void syncSelection() {
        if(selectedValue != -1) {
            selectedPosition = indexOfValue(selectedValue);
            if(selectedPosition < 0) {
                selectedPosition = 0;
            }
        }else if (values.length > 0) {
            selectedValue = values[selectedPosition >= values.length ? values.length - 1 : selectedPosition];
        }
    }

    @Override
    public void draw(Canvas canvas) {
        getDrawingRect(drawRect);
        // A null overflow acts as "hidden", and any unknown string also clips to the view's
        // drawing rect.
        switch (overflow == null ? "hidden" : overflow) {
            case "visible":
                // do nothing
                break;
            case "hidden":
            default:
                canvas.clipRect(drawRect);
                break;
        }
        super.draw(canvas);
    }

    public OnSelectListener getOnSelectListener() {
        return listener;
    }

    /**
     * Selects the given position; when animate is true the value at that position is recorded too.
     */
    public void selectIndex(int index, boolean animate) {
        // The position is stored even when out of range, but the wheel only moves if the index
        // lies between 0 and getMaxValue.
        selectedPosition = index;
        if(index > -1 && index <= getMaxValue()) {
            setValue(selectedPosition);
        }

        if(animate && values != null && values.length > 0) {
            selectedValue = values[selectedPosition >= values.length ? values.length - 1 : selectedPosition];
        }
    }

    public void setItems(ReadableArray items) {
        if (items != null) {
            int size = items.size();
            String[] itemArray = new String[size];
            values = new Integer[size];
            int[] itemColorArray = new int[size];
            for (int i = 0; i < size; i++) {
                ReadableMap map = items.getMap(i);
                itemArray[i] = map.getString("label");
                values[i] = map.getInt("value");
                if(!map.hasKey("color") || map.isNull("color")) {
                    // Missing or null colors default to black, so every item always gets a color.
                    itemColorArray[i] = Color.BLACK;
                }else {
                    itemColorArray[i] = map.getInt("color");
                }
            }
            setTextColorValues(itemColorArray);
            updateDisplayedValues(itemArray);
            syncSelection();
            // When the new list is shorter than the old one, this clamps the position to the last
            // item. An empty list gives -1, and selectIndex then leaves the wheel where it is.
            if(selectedPosition >= size) {
                selectedPosition = size - 1;
            }
            // Passes animate as false so the value syncSelection settled on is not overwritten.
            selectIndex(selectedPosition, false);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setOverflow(String overflow) {
        this.overflow = overflow;
        invalidate();
    }
}
