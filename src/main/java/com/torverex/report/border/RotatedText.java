/*
 * Draws a cell's text as a single line rotated by angle degrees, anchored at the cell's
 * bottom-left for positive angles and at its top-left otherwise.
 */
package com.torverex.report.border;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.torverex.report.border.model.TextRect;

public class RotatedText extends TextCellRenderer {
    private int angle = 0;

    public RotatedText(String text, TextRect textRect, int angle) {
        super(text, textRect);
        this.angle = angle;
    }

    @Override
    protected void drawTextContent(Canvas canvas, Paint paint) {
        canvas.save();
        paint.setTextAlign(Paint.Align.LEFT);
        float textSize = paint.getTextSize();
        // At 90 degrees the anchor moves right by the full text size, keeping the upward-running
        // glyphs inside the cell. Other angles shift it by textSize times sin(|angle|), or down by
        // textSize times cos(|angle|) in the other branch.
        if (angle > 0) {
            float textOffset = (float) (textSize * Math.sin(Math.abs(angle) * Math.PI / 180));
            canvas.translate((float) cellBounds.getX() + textOffset, (float) (cellBounds.getY() + cellBounds.getHeight()));
        } else {
            float textOffset = (float) (textSize * Math.cos(Math.abs(angle) * Math.PI / 180));
            canvas.translate((float) cellBounds.getX(), (float) cellBounds.getY() + textOffset);
        }
        // Canvas.rotate turns clockwise, so negating the angle tilts positive angles
        // counter-clockwise.
        canvas.rotate(-angle);


        canvas.drawText(text, 0, 0, paint);
        canvas.restore();
    }

}
