/*
 * Draws a cell's text as a vertical column, one character per line, starting at the cell's
 * top-left.
 */
package com.torverex.report.border;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.torverex.report.border.model.TextRect;

public class SpacedText  extends TextCellRenderer {
    private double charWidth = 0, charGap = 0;
    public SpacedText(String text, TextRect textRect, double charWidth, double charGap) {
        super(text, textRect);
        this.charWidth = charWidth;
        this.charGap = charGap;
    }

    @Override
    protected void drawTextContent(Canvas canvas, Paint paint) {

        int x = (int) cellBounds.getX();
        int y = (int) cellBounds.getY();

        // Putting the first baseline one ascent below the top keeps the first glyph inside the
        // cell.
        float h = Math.abs(paint.ascent());

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        int len = text.length();
        for(int i = 0; i < len; i++) {

            canvas.drawText(text, i, i + 1 , x, y + h, paint);
            // The compound assignment truncates to int at each step: with charWidth 12.5 and
            // charGap 2, y advances by 14 every time.
            y += charWidth + charGap;
        }
    }
}
