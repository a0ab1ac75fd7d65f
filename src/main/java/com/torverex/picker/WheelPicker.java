/*
 * Draws the whole wheel from one pixel offset: setters and touch input change scrollOffset, and
 * onDraw places every row relative to it. A drag moves the offset directly within 0 to
 * getMaxOffset; on release a fling or a short scroll is started that ends on a snapped row
 * boundary. computeScroll feeds the Scroller's position back each frame, and when it finishes
 * onScrollSettled turns the offset into value and notifies the listener. Row height comes from the
 * view height, so the offset is rebuilt whenever the size or the range changes.
 */
package com.torverex.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Vertical wheel of rows from minValue to maxValue, showCount rows high, with the selected row in
 * the middle between two divider lines. Dragging or flinging it snaps to a row and reports the new
 * value to the OnValueChangedListener.
 */
public class WheelPicker extends View {

    private int minValue;
    private int maxValue;
    private int value;
    private int showCount = 3;
    private String[] displayedValues;
    private int[] textColorValues;
    private OnValueChangedListener onValueChangedListener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final Scroller scroller;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    /**
     * Distance in pixels the wheel has turned from minValue; value times the row height at rest.
     */
    private int scrollOffset;

    public WheelPicker(Context context) {
        super(context);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(Color.LTGRAY);
        dividerPaint.setStrokeWidth(1);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(value);
    }

    /**
     * Number of rows visible at once; each row is the view height divided by this.
     */
    public void setShowCount(int showCount) {
        this.showCount = showCount;
        setValue(value);
    }

    /**
     * Moves the wheel to the value without telling the listener.
     */
    public void setValue(int value) {
        // forceFinished stops a running fling, so computeScroll cannot later overwrite the new
        // offset and report a change.
        this.value = Math.max(minValue, Math.min(maxValue, value));
        scroller.forceFinished(true);
        // Before layout the height is 0 and getItemHeight gives 1, so the offset is just the row
        // index (value 5, minValue 0 gives 5) until onSizeChanged rebuilds it.
        scrollOffset = (this.value - minValue) * getItemHeight();
        invalidate();
    }

    /**
     * Replaces the row labels; the rows then run from minValue to minValue + labels - 1.
     */
    public void updateDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        // An empty array makes maxValue minValue - 1: setValue's clamp still yields minValue,
        // getMaxOffset gives 0 and onDraw draws no rows.
        maxValue = minValue + displayedValues.length - 1;
        setValue(value);
    }

    /**
     * Text color of each row, by row index.
     */
    public void setTextColorValues(int[] textColorValues) {
        this.textColorValues = textColorValues;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.onValueChangedListener = listener;
    }

    private int getItemHeight() {
        // At least 1 so snap and onScrollSettled never divide by zero before layout; a 300-pixel
        // view with showCount 3 gives 100.
        return Math.max(1, getHeight() / showCount);
    }

    private int getMaxOffset() {
        return Math.max(0, (maxValue - minValue) * getItemHeight());
    }

    private int snap(int offset) {
        int itemHeight = getItemHeight();
        // Rounds to the nearest row boundary, then clamps: with 100-pixel rows, 149 gives 100 and
        // 150 gives 200.
        return Math.max(0, Math.min(getMaxOffset(), Math.round((float) offset / itemHeight) * itemHeight));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The offset is in pixels, so it is rebuilt for the new row height to keep the same value
        // selected.
        scrollOffset = (value - minValue) * getItemHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        textPaint.setTextSize(itemHeight * 0.5f);
        // ascent is negative, so the mean of ascent and descent is the shift from baseline to the
        // text's middle; subtracting it centres the label on y.
        float baselineShift = (textPaint.ascent() + textPaint.descent()) / 2;
        for (int index = 0; index <= maxValue - minValue; index++) {
            // Row index sits at the centre when scrollOffset is index times the row height: height
            // 300, rows 100, offset 200 puts row 2 at 150, row 1 at 50 and row 3 at 250.
            float y = centerY + index * itemHeight - scrollOffset;
            float distance = Math.abs(y - centerY);
            // Rows more than half the view plus one row from the centre lie off screen.
            if (distance > centerY + itemHeight) {
                continue;
            }
            String label = displayedValues != null && index < displayedValues.length
                    ? displayedValues[index] : String.valueOf(minValue + index);
            int color = textColorValues != null && index < textColorValues.length
                    ? textColorValues[index] : Color.BLACK;
            // Rows fade towards the edges.
            float fade = 1 - 0.7f * Math.min(1, distance / Math.max(1, centerY));
            textPaint.setColor(color);
            // Alpha drops from full at the centre to 30% at distance centerY: distance 100 with
            // centerY 150 gives fade about 0.53, so an opaque colour gets alpha 136.
            textPaint.setAlpha((int) (Color.alpha(color) * fade));
            canvas.drawText(label, centerX, y - baselineShift, textPaint);
        }
        // The two lines bound the middle row, which is the selected one at rest.
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, dividerPaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tracker is obtained on the first event of each gesture and recycled on release.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                // Stops parent scroll views from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises the offset, towards higher values; the clamp keeps a
                // drag from passing the first or last row.
                scrollOffset = Math.max(0, Math.min(getMaxOffset(), scrollOffset + (int) (lastTouchY - event.getY())));
                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The velocity is negated because the offset grows opposite to the finger's
                    // motion; the fling's end is then replaced by the snapped offset so it stops
                    // on a row.
                    scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, getMaxOffset());
                    scroller.setFinalY(snap(scroller.getFinalY()));
                } else {
                    // A slow release animates from where the finger left off to the nearest row.
                    scroller.startScroll(0, scrollOffset, 0, snap(scrollOffset) - scrollOffset);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // invalidate below asks for another frame, so computeScroll runs again until the
            // Scroller finishes.
            scrollOffset = scroller.getCurrY();
            if (scroller.isFinished()) {
                onScrollSettled();
            }
            invalidate();
        }
    }

    private void onScrollSettled() {
        int oldValue = value;
        // Exact because settled offsets are multiples of the row height: offset 300, rows 100,
        // minValue 1 gives 4.
        value = minValue + scrollOffset / getItemHeight();
        // setValue changes value without passing through here, so only user scrolling notifies.
        if (value != oldValue && onValueChangedListener != null) {
            onValueChangedListener.onValueChanged(this, oldValue, value);
        }
    }
}
