package com.torverex.report.border;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.torverex.base.util.StringUtils;
import com.torverex.report.border.model.TextRect;

public class TextCellRenderer {
    protected String text = "";
    protected TextRect cellBounds;

    /**
     * construct a TextCellRenderer with text and preset bounds
     *
     * @param text the text content
     * @param maxCellBounds the max cell bounds
     */
    public TextCellRenderer(String text, TextRect maxCellBounds) {
        this.text = text;
        this.cellBounds = maxCellBounds;
    }

    /**
     * draw Cell
     *
     * @param c the Canvas
     * @param p the Paint
     */
    public void drawCell(Canvas c, Paint p) {
        // Nothing is drawn without bounds or with empty text.
        if (this.cellBounds != null && !StringUtils.isEmpty(this.text)) {
            this.drawTextContent(c, p);
        }
    }

    /**
     * draw text content
     *
     * @param c the Canvas
     * @param p the Paint
     */
    protected void drawTextContent(Canvas c, Paint p) {
        // Bounds are truncated to whole pixels before drawing.
        int x = (int) cellBounds.getX();
        int y = (int) cellBounds.getY();
        Paint.FontMetrics fm = p.getFontMetrics();
        // Offset from the top of the bounds to the baseline. For example, top -30 and descent 8
        // put the baseline 22px below y.
        float baseline = Math.abs(fm.top + fm.descent);
        p.setTextAlign(Paint.Align.LEFT);
        p.setAntiAlias(true);
        c.drawText(this.text, 0, this.text.length(), (float) x, ((float) y) + baseline, p);
    }
}
