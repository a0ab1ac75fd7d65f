/*
 * Draws a diagonal header cell. The outer frame holds one full-size AxisCanvas and passes its
 * setters on to it. The canvas caches the cell size, margin, radius and corner angles in
 * onMeasure, and the text metrics in setTextSize. onDraw then picks a layout by label count: two
 * labels share one diagonal, three sit around two lines aimed at two-thirds points of the far
 * edges, and four or more fill equal radial sectors. Each label is cut with an ellipsis to the
 * room its region leaves. lineHeight stays zero until setTextSize runs, so every text offset
 * depends on that call.
 */
package com.torverex.report.cell.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class AxisLabelView extends FrameLayout{

    /**
     * Created by initChart during construction; every setter below dereferences it.
     */
    private AxisCanvas chartView;

    public AxisLabelView(Context context) {
        this(context, null);
    }

    /**
     * Runs from the three-argument constructor, which the other two chain to, so chartView exists
     * before any setter can be called.
     */
    private void initChart(){
        chartView = new AxisCanvas(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(chartView, params);
    }

    public void setBold() {
        this.chartView.setBold();
    }

    public void setBoldItalic() {
        this.chartView.setBoldItalic();
    }

    public void setItalic() {
        this.chartView.setItalic();
    }

    public void setNormal() {
        this.chartView.setNormal();
    }

    public void setBackSlash(boolean backSlash) {
        this.chartView.setBackSlash(backSlash);
    }

    public void setData(List<String> data){
        this.chartView.setLabels(data);
    }

    public void setTextColor(int color){
        this.chartView.setTextColor(color);
    }

    public void setTextSize(float textSize){
        this.chartView.setTextSize(textSize);
    }

    /**
     * Hides only the inner canvas with GONE; the frame keeps its own size and visibility.
     */
    public void setVisible(boolean visible){
        chartView.setVisibility(visible ? VISIBLE : GONE);
    }

    public AxisLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AxisLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChart();
    }

    /**
     * Draws the labels of a header cell split by diagonal lines that start from one corner. The
     * top-left corner is used normally, the bottom-left one when backSlash is set. Geometry is
     * cached in onMeasure, and text metrics are cached in setTextSize.
     */
    class AxisCanvas extends View {

        /**
         * One tenth of the smaller side, set in onMeasure; a 200x90 cell gives 9.
         */
        private int margin = 0;
        private boolean backSlash = false;
        private Paint paint;
        private List<String> labels;
        private Paint.FontMetrics fontMetrics;
        /**
         * Cell diagonal plus one, so a line drawn from a corner at any angle reaches past the
         * opposite edges.
         */
        private int radius = 0;
        private float lineHeight = 0;
        /**
         * Angle of the corner-to-corner diagonal in whole degrees, truncated; 200x100 gives
         * atan(0.5) = 26.56, stored as 26.
         */
        private int angle = 0;
        /**
         * Angles of the rays to (width, 2/3 height) and to (2/3 width, height). The three-label
         * layout draws its lines along these two rays and centres the middle label on midAngle
         * between them.
         */
        private int lowAngle = 0;
        private int highAngle = 0;
        private int midAngle = 0;
        private int angleSpan = 0;
        /**
         * topAngle equals the diagonal angle measured from the top edge, and bottomAngle is the
         * same diagonal measured from the left edge. The radial layout compares a ray against them
         * to tell which cell edge the ray leaves through.
         */
        private int topAngle = 0;
        private int bottomAngle = 0;
        private int width = 0;
        private int height = 0;

        public AxisCanvas(Context context) {
            this(context, null);
        }

        /**
         * Converts degrees to radians and truncates the quotient toward zero, like divideByTan and
         * divideBySin.
         */
        private int divideByCos(float value, int angle) {
            double radian = Math.PI * angle / 180;
            return (int)(value / Math.cos(radian));
        }

        /**
         * Three-label layout. Label 0 sits on the top row beside the shallow line, label 2 on the
         * bottom row before the steep line, and label 1 runs along midAngle between them. With
         * backSlash the figure is mirrored to start at the bottom-left corner, and labels 0 and 2
         * swap rows.
         */
        private void drawTriangle(Canvas canvas) {
            if (backSlash) {
                canvas.drawLine(0, height, width, height / 3 , paint);
                canvas.drawLine(0, height, width * 2 / 3, 0, paint);
            } else {
                canvas.drawLine(0, 0, width, height * 2/ 3, paint);
                canvas.drawLine(0, 0, width * 2/3, height, paint);
            }

            // lowValue is how far along x the shallow line has dropped one lineHeight, so the
            // top-row label starts clear of it. For 300x150 with lineHeight 30: lowAngle = 18, 30
            // / tan 18 = 92, leaving lowSpan 208.
            int lowValue = divideByTan(lineHeight, lowAngle);
            int lowSpan = width - lowValue;
            int highValue = divideByTan(lineHeight, highAngle);
            // The steep line reaches the bottom at 2/3 width; stepping back highValue gives its x
            // one lineHeight above the bottom, which is the free width of the bottom row.
            int highSpan = (int)(width * 2 / 3 - highValue);
            String low = this.labels.get(0);
            String mid = this.labels.get(1);
            String high = this.labels.get(2);

            int midAngle = this.midAngle;
            // A ray at or past topAngle leaves through the bottom edge (length height / sin); a
            // shallower one leaves through the right edge (width / cos, written as sin of 90 minus
            // the angle).
            boolean midUseHeight = midAngle >= topAngle;
            int midHeight = midUseHeight ? divideBySin(height, midAngle) : divideBySin(width, 90 - midAngle);
            // Shifts the middle text outward until a band half a line tall on each side of the mid
            // ray fits between the two drawn lines.
            float startX = divideByTan(lineHeight / 2, angleSpan / 2);
            double midHypotenuse = Math.sqrt(width * width * 4 / 9 + height * height);
            // Length of the steep line, from (0,0) to (2/3 width, height). The mid ray's length is
            // scaled by the share of this line left after the half-band offset, which gives the
            // room for label 1.
            int midValue = (int)((midHypotenuse - divideBySin(lineHeight / 2, angleSpan / 2)) * midHeight / midHypotenuse);

            // save/restore keeps the translate and rotate for the middle label from affecting
            // later drawing on the canvas.
            canvas.save();
            if(backSlash) {
                low = ellipsize(low, highSpan - margin);
                high = ellipsize(high, lowSpan - margin);
                canvas.drawText(low, 0, low.length(), 0, lineHeight - fontMetrics.descent, paint);
                canvas.drawText(high, 0, high.length(), lowValue, height - fontMetrics.descent, paint);
                // Moves the origin to the bottom-left corner, then rotates negatively so the
                // middle label runs upward along the mirrored mid ray.
                canvas.translate(0, this.height);
                canvas.rotate(-this.midAngle);
                mid = ellipsize(mid, midValue);
                canvas.drawText(mid, 0, mid.length(), startX, lineHeight / 2 - fontMetrics.descent, paint);
            } else {
                low = ellipsize(low, lowSpan - margin);
                high = ellipsize(high, highSpan - margin);
                canvas.drawText(low, 0, low.length(), lowValue, lineHeight - fontMetrics.descent, paint);
                canvas.drawText(high, 0, high.length(), 0, height - fontMetrics.descent, paint);
                canvas.rotate(this.midAngle);
                mid = ellipsize(mid, midValue);
                canvas.drawText(mid, 0, mid.length(), startX, lineHeight / 2 - fontMetrics.descent, paint);
            }
            canvas.restore();
        }

        /**
         * Splits the 90-degree corner into labels.size() equal sectors by integer division: 4
         * labels give 22 degrees and 5 give 18. It draws size - 1 separators, then one label per
         * sector along its centre ray.
         */
        private void drawRadialLabels(Canvas canvas) {
            if (backSlash) {
                // Maps the local origin to the bottom-left corner with the local x axis pointing
                // up the left edge, so positive rotation sweeps toward the right.
                canvas.rotate(-90);
                canvas.translate(-height, 0);
            }
            canvas.save();
            int averageAngle = 90 / this.labels.size();
            for (int i = 0; i < this.labels.size() - 1; ++i) {
                canvas.rotate(averageAngle);
                canvas.drawLine(0, 0, radius, 0, paint);
            }
            canvas.restore();

            canvas.save();
            // The first label's ray is half a sector in, and each later one steps a full sector.
            int angle = averageAngle / 2;
            canvas.rotate(angle);
            // Pushes the text start out far enough that a band one lineHeight tall fits between
            // the sector's edges, then adds the margin.
            float startX = (float) divideByTan(lineHeight/ 2, angle) + margin;
            float startY = lineHeight/ 2 - fontMetrics.descent;

            for (int i = 0; i < this.labels.size(); ++i) {
                int cellAngle = i * averageAngle + angle;
                String label = labels.get(i);
                // Chooses the cell edge that the label's centre ray leaves through, so the length
                // below is the distance to that edge.
                boolean useHeight = backSlash ? cellAngle < bottomAngle : cellAngle > topAngle;
                // Ray length minus startX minus a margin at each end. For 200x100, 4 labels,
                // lineHeight 20, label 0: cellAngle 11 < topAngle 26, so 200 / cos 11 = 203;
                // startX = 10 / tan 11 + 10 = 61; value = 203 - 61 - 20 = 122.
                int value = (int)((useHeight ? (backSlash ? divideByCos(height, cellAngle) : divideBySin(height, cellAngle))
                        : (backSlash ? divideBySin(width, cellAngle) : divideByCos(width, cellAngle))) - startX) - margin * 2;
                label = ellipsize(label, value);
                canvas.drawText(label, 0, label.length(), startX, startY, paint);
                canvas.rotate(averageAngle);
            }
            canvas.restore();
        }

        /**
         * Two-label layout: one line from the corner along the diagonal. With backSlash the origin
         * moves to the bottom-left, and the net rotation of -angle aims the line at the top-right
         * corner.
         */
        private void drawSplitLine(Canvas canvas) {
            canvas.save();
            if(backSlash) {
                canvas.translate(0, height);
                canvas.rotate(-2 * angle);
            }
            canvas.rotate(angle);
            canvas.drawLine(0, 0, radius, 0, paint);
            canvas.restore();


            canvas.save();
            // x where the diagonal is one lineHeight below the top. For 200x100, angle 26 and
            // lineHeight 20: 20 / tan 26 = 41, so both labels get 159 px.
            int x = divideByTan(lineHeight, angle);
            int value = width - x;
            String mid = this.labels.get(1);
            String low = this.labels.get(0);
            mid = ellipsize(mid, value);
            low = ellipsize(low, value);
            if (backSlash) {
                canvas.drawText(low, 0, low.length(), 0, lineHeight - fontMetrics.descent, paint);
                canvas.drawText(mid, 0, mid.length(), x, height - fontMetrics.descent, paint);
            }else {
                canvas.drawText(low, 0, low.length(), x, lineHeight - fontMetrics.descent, paint);
                canvas.drawText(mid, 0, mid.length(), 0, height - fontMetrics.descent, paint);
            }
            canvas.restore();
        }

        /**
         * Returns atan(value1 / value2) in whole degrees, truncated. Division is done in double,
         * so value2 = 0 with a positive value1 gives 90, and both zero give NaN, which casts to 0.
         */
        private int angleOf(int value1, int value2) {
            double rad = Math.atan((double)value1 / value2);
            return (int) (rad * 180 / Math.PI);
        }

        private int divideByTan(float value, int angle) {
            double radian = Math.PI * angle / 180;
            return (int)(value / Math.tan(radian));
        }

        private int computeRadius() {
            return (int)(1.0 + Math.sqrt(height * height + width * width));
        }

        /**
         * Tries prefixes from longest to shortest and returns the length of the first whose
         * measured bounds fit; returns 0 if even one character is too wide. This costs one
         * getTextBounds call per character dropped.
         */
        private int measureFittingLength(Paint paint, String c, int length) {
            Rect rect = new Rect();
            int measured = 0;
            for(int i = c.length() - 1; i >= 0; i--) {
                measured = i + 1;
                paint.getTextBounds(c, 0, i + 1, rect);
                if (rect.width() <= length) {
                    return measured;
                }
            }
            return 0;
        }

        /**
         * If the whole string fits it is returned unchanged. Otherwise the dots are measured
         * together with the text so that their width counts: a fitting count of 6 yields the first
         * three characters plus "...". Three or fewer still keeps the first character.
         */
        private String ellipsize(String c, int length) {
            int measured = measureFittingLength(paint, c, length);
            if (measured == c.length()) {
                return c;
            }

            measured = measureFittingLength(paint, "..." + c, length);
            if (measured > 3) {
                return c.substring(0, measured - 3) + "...";
            } else {
                return c.substring(0, 1) + "...";
            }
        }

        public void setBackSlash(boolean backSlash) {
            this.backSlash = backSlash;
        }

        public void setBold() {
            Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            paint.setTypeface(typeface);
        }

        public void setBoldItalic() {
            Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            paint.setTypeface(typeface);
        }

        public void setLabels(List<String> data) {
            this.labels = data;
        }

        /**
         * top is negative, so this is the full extent from the highest glyph top to the descent.
         */
        private float getTextHeight(){
            return fontMetrics.descent - fontMetrics.top;
        }

        /**
         * The stroke width of 3 applies to the separator lines. fontMetrics reflects the default
         * text size until setTextSize replaces it.
         */
        private void initPaint() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(3);
            fontMetrics = paint.getFontMetrics();
        }

        private int divideBySin(float value, int angle) {
            double radian = Math.PI * angle / 180;
            return (int)(value / Math.sin(radian));
        }

        public void setItalic() {
            Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            paint.setTypeface(typeface);
        }

        public void setNormal() {
            paint.setTypeface(Typeface.DEFAULT);
        }

        public void setTextColor(int textColor) {
            paint.setColor(textColor);
        }

        public void setTextSize(float textSize) {
            paint.setTextSize(textSize);
            // Metrics and lineHeight are refreshed together, since every label offset derives from
            // them.
            fontMetrics = paint.getFontMetrics();
            lineHeight = getTextHeight();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Nothing is drawn until labels are set, and lists of 0 or 1 labels match no branch.
            if (this.labels == null) {
                return;
            }

            if (this.labels.size() == 2) {
                drawSplitLine(canvas);
            }else if (this.labels.size() == 3) {
                drawTriangle(canvas);
            } else if (this.labels.size() > 3) {
                drawRadialLabels(canvas);
            }

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Calls super first so the measured size can be read. All cached geometry depends only
            // on that size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            //left & right margin
            margin = Math.min(width, height) / 10;
            radius = computeRadius();
            angle = angleOf(getMeasuredHeight(), getMeasuredWidth());
            lowAngle = angleOf(getMeasuredHeight() * 2 / 3, getMeasuredWidth());
            highAngle = angleOf(getMeasuredHeight(), getMeasuredWidth() * 2 / 3);
            midAngle = (highAngle - lowAngle) / 2 + lowAngle;
            angleSpan = highAngle - lowAngle;
            topAngle = angleOf(height, width);
            bottomAngle = angleOf(width, height);
        }

        public AxisCanvas(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        /**
         * The paint is created here, so the styling setters work right after construction.
         */
        public AxisCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initPaint();
        }
    }

}
