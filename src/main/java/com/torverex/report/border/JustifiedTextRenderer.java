package com.torverex.report.border;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.torverex.report.border.model.TextRect;

public class JustifiedTextRenderer extends TextCellRenderer {
    private float justifyWidth;

    /**
     * construct a JustifiedTextRenderer with text and preset bounds and justifyWidth
     *
     * @param text the text content
     * @param maxCellBounds the max cell bounds
     * @param justifyWidth the justify width
     */
    public JustifiedTextRenderer(String text, TextRect maxCellBounds, float justifyWidth) {
        super(text, maxCellBounds);
        this.justifyWidth = justifyWidth;
    }

     /**
     * draw text content
     *
     * @param c the Canvas
     * @param p the Paint
     */
    @Override
    protected void drawTextContent(Canvas c, Paint p) {
        int x = (int) cellBounds.getX();
        int y = (int) cellBounds.getY();
        // Here the baseline sits one ascent below the top, unlike the parent's top-plus-descent
        // offset.
        float baseline = Math.abs(p.ascent());
        p.setTextAlign(Paint.Align.LEFT);
        p.setAntiAlias(true);
        float baselineY = ((float) y) + baseline;
        int length = text.length();
        // An empty string would also divide by zero below.
        if (length == 0) {
            return;
        }
        // extra space per gap so that the text spreads over justifyWidth
        int dWidth = length == 1 ? 0 : (int) ((justifyWidth - cellBounds.getWidth()) / ((float) (length - 1)));
        int dx = (int) (cellBounds.getWidth() / ((float) length)) + dWidth;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Spaces are padded until the text measured so far reaches the end of slot i, (i + 1) *
        // dx. Positions land on whole-space steps, not exact offsets.
        while (i < length) {
            sb.append(text.charAt(i));
            while (true) {
                float tempWidth = p.measureText(sb.toString());
                if (tempWidth >= ((float) (dx * (i + 1)))) {
                    break;
                }
                sb.append(" ");
            }
            i++;
        }
        c.drawText(sb.toString(), (float) x, baselineY, p);
    }
}
