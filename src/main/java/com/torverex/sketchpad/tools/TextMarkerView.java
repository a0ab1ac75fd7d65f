/*
 * Drops one marker, a white filled circle with a red "A", at the latest touch-down point; on lift
 * it passes the view to SketchPadView.addLayer. Draw options and minimum sizes are ignored.
 */
package com.torverex.sketchpad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.facebook.react.bridge.ReadableMap;
import com.torverex.sketchpad.SketchLayerView;
import com.torverex.sketchpad.SketchPadView;

public class TextMarkerView extends SketchLayerView {

    private SketchPadView listener;

    private int textColor = Color.RED;
    private int circleColor = Color.WHITE;
    /**
     * Used directly as the paint's pixel text size and as the basis of the circle radius.
     */
    private int textSize = 20;

    private TextPaint paint = new TextPaint();

    /**
     * -1 means no marker yet; drawing and hasContent need both coordinates non-negative.
     */
    private float touchX = -1;
    private float touchY = -1;

    public TextMarkerView(Context context, SketchPadView listener) {
        super(context);
        init(context, listener);
    }

    private void init(Context context, SketchPadView listener) {
        setBackgroundColor(Color.TRANSPARENT);
        this.listener = listener;
        paint.setColor(circleColor);
        paint.setTextSize(textSize);
    }

    @Override
    public void setDrawOption(ReadableMap option) {
    }

    @Override
    public void setMinimumSize(int width, int height) {
        // nothing
    }

    @Override
    public boolean hasContent() {
        return touchX >= 0 && touchY >= 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touchX >= 0 && touchY >= 0) {
            canvas.save();
            canvas.translate(touchX, touchY);
            paint.setColor(circleColor);
            paint.setStyle(Paint.Style.FILL);
            // With textSize 20, the radius is 20/2 + 10 = 20; the text starts 10px left of the
            // centre with its baseline 10px below it.
            canvas.drawCircle(0, 0, textSize / 2 + 10, paint);
            paint.setColor(textColor);
            canvas.drawText("A", -textSize / 2, textSize / 2, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float touchX = event.getX();
        float touchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchX = touchX;
                // Each new press moves the marker, and only the latest position is kept.
                this.touchY = touchY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Lift commits the current marker position as a layer.
                listener.addLayer(this);
                break;
            default:
                break;
        }

        return true;
    }
}
