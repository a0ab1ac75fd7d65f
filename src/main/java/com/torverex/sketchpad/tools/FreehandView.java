/*
 * Records one freehand stroke. Touch points are appended to a single Path, which is drawn with a
 * stroke paint styled by setDrawOption. When the finger lifts, the view passes itself to
 * SketchPadView.addLayer. Later presses on the same view keep adding contours to that same path.
 */
package com.torverex.sketchpad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.sketchpad.SketchLayerView;
import com.torverex.sketchpad.SketchPadView;

public class FreehandView extends SketchLayerView {

    /**
     * 2dp converted to whole pixels, used when the options omit strokeWidth.
     */
    private final int defaultStrokeWidth = (int) PixelUtil.toPixelFromDIP(2.0F);

    private final int strokeColor = Color.BLACK;

    private final float opacity = 1.0f;

    private Path path = new Path();

    private Paint paint = new Paint();

    private SketchPadView listener;

    public FreehandView(Context context, SketchPadView listener) {
        super(context);
        init(context, listener);
    }

    private void init(Context context, SketchPadView listener) {
        this.listener = listener;
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setDrawOption(ReadableMap option) {
        // Option sizes arrive in dp and are truncated to whole pixels; a missing key falls back to
        // the field defaults.
        int strokeWidth = option.hasKey("strokeWidth")
                ? (int) PixelUtil.toPixelFromDIP(option.getInt("strokeWidth"))
                : this.defaultStrokeWidth;
        int strokeColor = option.hasKey("strokeColor")
                ? Color.parseColor(option.getString("strokeColor"))
                : this.strokeColor;
        double opacity = option.hasKey("opacity")
                ? option.getDouble("opacity")
                : this.opacity;

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        // Applied after setColor, so it replaces any alpha from the parsed colour: opacity 0.5
        // gives (int) 127.5 = 127.
        paint.setAlpha((int) (255 * opacity));
    }

    @Override
    public void setMinimumSize(int width, int height) {
        // nothing
    }

    @Override
    public boolean hasContent() {
        // True once the path holds drawn segments; nothing here clears the path, so later presses
        // do not reset it.
        return !path.isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        // getAction is compared unmasked, so secondary-pointer actions fall to default and are
        // ignored; coordinates are truncated to ints.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts a new contour in the existing path rather than replacing it.
                path.moveTo(touchX, touchY);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(touchX, touchY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(touchX, touchY);
                invalidate();
                // The stroke's final point is added before the view is handed to the pad as a
                // layer.
                listener.addLayer(this);
                break;
            default:
                break;
        }

        return true;
    }
}
