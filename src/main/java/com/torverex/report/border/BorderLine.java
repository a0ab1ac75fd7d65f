/*
 * Holds one border stroke, either a whole cell edge or a segment of one, with its paint and
 * geometry precomputed. The constructor first shortens the stroke at rounded corners by the corner
 * style's inset, then builds either a bounds rectangle or a path. A path is used for a dashed path
 * effect or for the "double" style, which draws two thin parallel strokes. `drawSimple` draws at
 * the built coordinates. `drawAt` moves the stroke so it starts at a given origin plus its stored
 * segment offset, adding the inset back where the start was shortened. Both temporarily swap in a
 * hairline stroke when the scaled width falls below one pixel.
 */
package com.torverex.report.border;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.torverex.base.util.StringUtils;
import com.torverex.report.border.model.BorderSpec;
import com.torverex.report.border.model.CornerStyle;
import com.torverex.report.module.utils.BorderDashEffects;

public class BorderLine {
    private boolean hasSides;
    private Path path = new Path();
    private Paint paint = new Paint();
    private RectF bounds;
    /**
     * Distance trimmed from a stroke end at a flagged corner; it stays 0 when no corner style is
     * given.
     */
    private int inset = 0;
    private float startX, startY;
    private float endX, endY;
    /**
     * Position of this segment along its edge, relative to the cell's edge origin; it is 0 for a
     * single full-length line.
     */
    private float offsetX, offsetY;
    private CornerStyle sides;
    /**
     * Edge code: 0 left, 1 right, 2 top, 3 bottom, as read by `applySideInsets` and the shift
     * checks.
     */
    private int side;
    private boolean drawDouble;
    private boolean doubleStyleInset;

    public BorderLine(final BorderSpec spec, final float startX, final float startY,
                      final float endX, final float endY,
                      final float offsetX, final float offsetY,
                      final CornerStyle sides, final int side) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.sides = sides;
        this.side = side;
        // Must be set before `applySideInsets`, which skips all trimming for double strokes.
        doubleStyleInset = StringUtils.isEqual(spec.getStyle(), "double");
        applySideInsets(sides, side);
        // Built after trimming, so the rectangle's width and height already exclude the corner
        // insets.
        bounds = new RectF(this.startX, this.startY, this.endX, this.endY);
        path.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(spec.getWidth());
        paint.setColor(spec.getColor());
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setPathEffect(BorderDashEffects.getPathEffect(spec.getStyle()));
        drawDouble = StringUtils.isEqual(spec.getStyle(), "double");
        if (drawDouble) {
            // two parallel strokes of half the width
            float shiftL = spec.getWidth() * 0.75f;
            if (this.startX == this.endX) {
                // vertical
                path.moveTo(this.startX - shiftL, this.startY);
                path.lineTo(this.endX - shiftL, this.endY);
                path.moveTo(this.startX + shiftL, this.startY);
                path.lineTo(this.endX + shiftL, this.endY);
            } else {
                path.moveTo(this.startX, this.startY - shiftL);
                path.lineTo(this.endX, this.endY - shiftL);
                path.moveTo(this.startX, this.startY + shiftL);
                path.lineTo(this.endX, this.endY + shiftL);
            }
            paint.setStrokeWidth(spec.getWidth() / 2.0f);
        } else {
            path.moveTo(this.startX, this.startY);
            path.lineTo(this.endX, this.endY);
        }
    }

    /**
     * Trims the ends of the stroke that touch a flagged corner. Example: inset 8 on a top line
     * (side 2) from x=0 to x=100, with both top corners flagged, becomes 8 to 92.
     */
    private void applySideInsets(final CornerStyle style, int side) {
        if (style != null) {
            inset = style.getInset();
            boolean tr = style.isTopRight();
            boolean tl = style.isTopLeft();
            boolean br = style.isBottomRight();
            boolean bl = style.isBottomLeft();
            hasSides = tr || tl || br || bl;
            if (!doubleStyleInset) {
                if (tl) {
                    if (side == 0) {
                        startY += inset;
                    } else if (side == 2) {
                        startX += inset;
                    }
                }
                if (tr) {
                    if (side == 1) {
                        startY += inset;
                    } else if (side == 2) {
                        endX -= inset;
                    }
                }
                if (bl) {
                    if (side == 0) {
                        endY -= inset;
                    } else if (side == 3) {
                        startX += inset;
                    }
                }
                if (br) {
                    if (side == 1) {
                        endY -= inset;
                    } else if (side == 3) {
                        endX -= inset;
                    }
                }
            }
        }
    }

    /**
     * Android draws a stroke width of 0 as a one-pixel hairline. Example: width 1.5 at scale 0.5
     * gives 0.75, so a hairline is used. Returning true tells the caller to restore the width
     * afterwards.
     */
    private boolean clampStrokeWidth(Paint paint, float orgWidth, float scale) {
        if (orgWidth * scale < 1) {
            paint.setStrokeWidth(0);
            return true;
        }
        return false;
    }

    /**
     * True when the stroke's start x was trimmed: a top line with a flagged top-left corner, or a
     * bottom line with a flagged bottom-left corner.
     */
    private boolean shiftsHorizontally() {
        if (sides == null) {
            return false;
        }
        return (side == 2 && sides.isTopLeft())
                || (side == 3 && sides.isBottomLeft());
    }

    /**
     * True when the stroke's start y was trimmed: a left line with top-left flagged, or a right
     * line with top-right flagged.
     */
    private boolean shiftsVertically() {
        if (sides == null) {
            return false;
        }
        return (side == 0 && sides.isTopLeft())
                || (side == 1 && sides.isTopRight());
    }

    /**
     * Moves the stroke so its start lands at (`offX`, `offY`) plus the segment offset, plus the
     * inset where the start was trimmed.
     */
    public void drawAt(Canvas canvas, float offX, float offY, float scale) {
        float currSW = paint.getStrokeWidth();
        boolean changed = clampStrokeWidth(paint, currSW, scale);
        if (paint.getPathEffect() != null || drawDouble) {
            // The path holds absolute coordinates, so subtracting the trimmed start and adding
            // back the offset and inset gives the translation. Example: original x 10 with inset 8
            // becomes `startX` 18. With `offX` 200, the translation is 200-18+8 = 190, and the
            // start lands at 208.
            offX = offX - startX;
            offY = offY - startY;
            offX = offX + offsetX;
            offY = offY + offsetY;
            if (shiftsVertically()) {
                if (hasSides) {
                    offY = offY + inset;
                }
            } else if (shiftsHorizontally()) {
                if (hasSides) {
                    offX = offX + inset;
                }
            }
            canvas.translate(offX, offY);
            canvas.drawPath(path, paint);
            // Undoes the translation so the canvas stays unchanged for other lines drawn
            // afterwards.
            canvas.translate(-offX, -offY);
        } else {
            if (shiftsVertically()) {
                // `offsetTo` keeps the rectangle's width and height and moves only its top-left
                // corner. The rectangle stays at the new position after this call.
                bounds.offsetTo(offX + offsetX, inset + offY + offsetY);
            } else if (shiftsHorizontally()) {
                bounds.offsetTo(inset + offX + offsetX, offY + offsetY);
            } else {
                bounds.offsetTo(offX + offsetX, offY + offsetY);
            }
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
        }
        if (changed) {
            paint.setStrokeWidth(currSW);
        }
    }

    /**
     * Draws the stroke at its current coordinates: the path as built, or the bounds rectangle's
     * diagonal, which is the line itself.
     */
    public void drawSimple(Canvas canvas, float scale) {
        float currSW = paint.getStrokeWidth();
        boolean changed = clampStrokeWidth(paint, currSW, scale);
        if (paint.getPathEffect() != null || drawDouble) {
            canvas.drawPath(path, paint);
        } else {
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
        }
        if (changed) {
            paint.setStrokeWidth(currSW);
        }
    }
}
