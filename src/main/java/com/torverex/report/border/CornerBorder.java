/*
 * Builds and draws the rounded decoration for one corner of a bordered cell. The constructor sets
 * a fill paint in the corner style's fill colour and a stroke paint from the border spec's width,
 * colour and dash effect. It then builds fill and stroke paths around (originX, originY), but only
 * when the radius is non-zero and the style is not "double". drawAt translates the canvas so that
 * origin lands on the matching corner of a given rectangle plus the offset, while drawBorder draws
 * the paths untranslated onto a clip canvas. Both temporarily turn sub-pixel strokes into
 * hairlines.
 */
package com.torverex.report.border;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;

import com.torverex.base.util.StringUtils;
import com.torverex.report.border.model.BorderSpec;
import com.torverex.report.border.model.CornerStyle;
import com.torverex.report.module.utils.BorderDashEffects;

public class CornerBorder {
    private Path fillPath = new Path();
    private Path strokePath = new Path();
    private float originX;
    private float originY;
    private float offsetX;
    private float offsetY;
    /**
     * Which corner this instance draws: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right;
     * the isCorner checks and drawAt both branch on it.
     */
    private int corner;

    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();

    public CornerBorder(BorderSpec borderSpec, float originX, float originY, float borderSize, float borderWidth, float offsetX, float offsetY, CornerStyle cornerStyle, int corner) {
        this.originX = originX;
        this.originY = originY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.corner = corner;

        boolean isDoubleBorder = StringUtils.equals(borderSpec.getStyle(), "double");

        fillPath.reset();
        strokePath.reset();

        fillPaint.setStrokeWidth(borderSpec.getWidth());
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(cornerStyle.getFillColor());
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeWidth(borderSpec.getWidth());
        strokePaint.setColor(borderSpec.getColor());
        strokePaint.setPathEffect(BorderDashEffects.getPathEffect(borderSpec.getStyle()));


        // 是否设置圆角
        int radius = cornerStyle.getRadius();
        // With radius 0 or a double style both paths stay empty, so the draw methods paint
        // nothing.
        if ((radius != 0) && isDoubleBorder == false) {
            addCorners(cornerStyle, radius);
        }
    }

    /**
     * The stroke is a quadratic curve starting at (radius, bigRadius), using oval's left/top as
     * control point and right/bottom as end point. The fill path adds a line from the corner point
     * to the same start and closes back to it.
     */
    private void addQuadCorner(float radius, float bigRadius, RectF oval) {

        strokePath.moveTo(radius, bigRadius);
        strokePath.quadTo(oval.left, oval.top, oval.right, oval.bottom);

        fillPath.moveTo(originX, originY);
        fillPath.lineTo(radius, bigRadius);
        fillPath.quadTo(oval.left, oval.top, oval.right, oval.bottom);
        fillPath.close();
    }

    /**
     * The stroke is a 90-degree arc of oval beginning at startAngle, measured clockwise in degrees
     * as Path.addArc does. The fill path reaches the same arc through lines from the corner point
     * and then returns to it.
     */
    private void addArcCorner(float radius, float bigRadius, RectF oval, int startAngle) {
        strokePath.moveTo(radius, bigRadius);
        strokePath.addArc(oval, startAngle, 90);

        fillPath.moveTo(originX, originY);
        fillPath.lineTo(radius, bigRadius);
        fillPath.addArc(oval, startAngle, 90);
        fillPath.lineTo(originX,  originY);

    }

    private void addLegacyCorners(CornerStyle style, int radius) {
        RectF oval;

        // Each oval here has zero height, so it only carries the control point (left, top) and end
        // point (right, bottom) for quadTo rather than a bounding box.
        if (this.isCornerFirst(style)) {
            oval = new RectF(originX, originY, originX + radius, originY);
            addQuadCorner(originX, originY + radius, oval);
        }

        if (this.isCornerSecond(style)) {
            oval = new RectF(originX, originY, originX - radius, originY);
            addQuadCorner(originX, originY + radius, oval);
        }

        if (this.isCornerThird(style)) {
            oval = new RectF(originX, originY, originX + radius, originY);
            addQuadCorner(originX, originY - radius, oval);
        }

        if (this.isCornerFourth(style)) {
            oval = new RectF(originX, originY, originX - radius, originY);
            addQuadCorner(originX, originY - radius, oval);
        }
    }


    private void addArcCorners(CornerStyle style, int radius) {
        RectF oval;
        // Each oval is the 2r by 2r square that touches the corner point, and startAngle picks the
        // quarter facing that corner. For the top-left corner with origin (0, 0) and radius 8, the
        // oval is (0, 0, 16, 16) and the arc runs from 180 degrees at (0, 8) to 270 degrees at (8,
        // 0).
        if (this.isCornerFirst(style)) {
            oval = new RectF(originX, originY, originX + 2 * radius, originY + 2 * radius);
            addArcCorner(originX, originY + radius, oval, 180);
        }

        if (this.isCornerSecond(style)) {
            oval = new RectF(originX - 2 * radius, originY, originX, originY + 2 * radius );
            addArcCorner(originX - radius, originY, oval, 270);
        }

        if (this.isCornerThird(style)) {
            oval = new RectF(originX,  originY - 2 * radius, originX + 2 * radius, originY);
            addArcCorner(originX, originY - radius, oval, 90);
        }

        if (this.isCornerFourth(style)) {
            oval = new RectF(originX - 2 * radius, originY - 2 * radius, originX, originY);
            addArcCorner(originX - radius, originY, oval, 0);
        }
    }

    private void addCorners(CornerStyle style, int radius) {
        // Arcs are used from Lollipop on; older releases fall back to the quadratic curves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addArcCorners(style, radius);
        } else {
            addLegacyCorners(style, radius);
        }
    }

    /**
     *  the top-left style of border
     * @param cornerStyle
     * @return
     */
    private boolean isCornerFirst(CornerStyle cornerStyle) {
        return cornerStyle.isTopLeft() && corner == 0;
    }

    /**
     * the top-right style of border
     * @param cornerStyle
     * @return
     */
    private boolean isCornerSecond(CornerStyle cornerStyle) {
        return cornerStyle.isTopRight() && corner == 1;
    }

    private boolean isCornerThird(CornerStyle cornerStyle) {
        return cornerStyle.isBottomLeft() && corner == 2;
    }

    private boolean isCornerFourth(CornerStyle cornerStyle) {
        return cornerStyle.isBottomRight() && corner == 3;
    }


    /**
     * avoid aa stubs
     * @param paint
     * @param width
     * @param scale
     */

    private boolean clearStrokeIfThin(Paint paint, float width, float scale) {
        // A stroke narrower than one pixel after scaling gets width 0, which Android draws as a
        // one-pixel hairline; for example, width 2 at scale 0.4 gives 0.8. The true result tells
        // the caller to restore the width afterwards.
        if (width * scale < 1) {
            paint.setStrokeWidth(0);
            return true;
        }
        return false;
    }

    public void drawAt(Canvas canvas, float top, float left, float right, float bottom, float viewScale) {
        float dx = 0;
        float dy = 0;

        float originStrokeWidth = strokePaint.getStrokeWidth();
        boolean clearStrokeStub = clearStrokeIfThin(strokePaint, originStrokeWidth, viewScale);

        int corner = this.corner;
        // Shifts the paths so that (originX, originY) lands on the chosen corner of the rectangle
        // plus the offset. For corner 1 with right 200, top 50, origin (10, 10) and zero offsets,
        // dx is 190 and dy is 40.
        if (corner == 0) {
            dx = left - originX + offsetX;
            dy = top - originY + offsetY;
        } else if(corner == 1) {
            dx = right - originX + offsetX;
            dy = top - originY + offsetY;
        } else if(corner == 2) {
            dx = left - originX + offsetX;
            dy = bottom - originY + offsetY;
        } else if(corner == 3) {
            dx = right - originX + offsetX;
            dy = bottom - originY + offsetY;
        }

        canvas.translate(dx, dy);
        canvas.drawPath(fillPath, fillPaint);
        canvas.drawPath(strokePath, strokePaint);
        // Translating back leaves the canvas as the caller had it.
        canvas.translate(-dx, -dy);

        if(clearStrokeStub) {
            strokePaint.setStrokeWidth(originStrokeWidth);
        }
    }


    public void drawBorder(Canvas clipCanvas, float scale) {
        float originStrokeWidth = strokePaint.getStrokeWidth();
        boolean clearStrokeStub = clearStrokeIfThin(strokePaint, originStrokeWidth, scale);
        // Turns anti-aliasing and bitmap filtering on for every paint used on clipCanvas, and the
        // filter stays on the canvas after this method returns.
        clipCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        clipCanvas.drawPath(fillPath, fillPaint);
        clipCanvas.drawPath(strokePath, strokePaint);

        if (clearStrokeStub) {
            strokePaint.setStrokeWidth(originStrokeWidth);
        }

    }
}
