/*
 * Wraps the platform DatePicker as a React Native view. setOptions pushes a date and its bounds in
 * from JS, and the change listener sends user picks back out as a "topChange" event. Both paths
 * share the three selected fields, which hold the last date either side knows, so a change that
 * only echoes setOptions is not sent back. draw clips to the view's own bounds unless overflow is
 * "visible".
 */
package com.torverex.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.DatePicker;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.torverex.base.util.JsonConverter;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DatePickerView extends DatePicker {
    /**
     * Last known year, 0-based month (as Calendar.MONTH) and day of month. The listener compares
     * against these to decide whether to emit.
     */
    private  int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private  long minDate;
    private long maxDate;

    /**
     * Reused on every draw so that drawing allocates no Rect.
     */
    private final Rect drawingRect = new Rect();

    private String overflow = "hidden";

    public DatePickerView(Context context) {
        super(context);
        this.setCalendarViewShown(false);
        Calendar  calendar = Calendar.getInstance();
        this.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE),
                new OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        Calendar calendar  = Calendar.getInstance();
                        calendar.set(year, month, day, 0, 0,0);
                        // Example: after setOptions stores year Y, month 2, day 5, the callback
                        // from updateDate arrives with the same values and nothing is sent. A user
                        // pick of day 6 differs, so it updates the fields and emits {year: Y,
                        // month: 2, day: 6}.
                        if((selectedYear!= year)||(selectedMonth!= month)||(selectedDay!= day)) {
                            WritableMap date = new WritableNativeMap();
                            date.putInt("year", year);
                            date.putInt("month", month);
                            date.putInt("day", day);
                            selectedYear = year;
                            selectedMonth = month;
                            selectedDay = day;
                            ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "topChange", date);
                        }
                    }
                });
    }

    @Override
    public void draw(Canvas canvas) {
        getDrawingRect(drawingRect);
        // Any value other than "visible", including "hidden", reaches the clipping branch.
        switch (overflow) {
                default:
                case "hidden":
                    canvas.clipRect(drawingRect);
                    break;
                case "visible":
                    break;
        }
        super.draw(canvas);
    }

    public void setOptions(ReadableMap options){
        JSONObject jsonObject = new JSONObject();
        try {
            // If conversion throws, jsonObject stays the empty object, so every optLong below
            // reads 0.
            jsonObject = JsonConverter.toJsonObject(options);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All three values are epoch milliseconds, and a missing key reads as 0.
        long date = jsonObject.optLong("date");
        this.minDate = jsonObject.optLong("minDate");
        this.maxDate = jsonObject.optLong("maxDate");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        selectedYear  = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The selected fields are stored before updateDate, so the change callback it triggers
        // sees no difference and sends no event back to JS. The date is set before the bounds,
        // which would otherwise clamp the old date and report that to JS as the selection.
        updateDate(selectedYear, selectedMonth, selectedDay);
        setMinDate(this.minDate);
        setMaxDate(this.maxDate);
    }

    public void setOverflow(String overflow) {
        this.overflow = overflow;
        // Redraws so that the new clip rule takes effect.
        invalidate();
    }
}
