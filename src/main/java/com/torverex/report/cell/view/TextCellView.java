/*
 * Draws a report cell's text straight onto the canvas, either from a preset Layout or from the
 * text and style fields. onDraw draws the Layout when useLayout is set, shifting it by a gravity
 * offset, rotating it and underlining each of its lines. Otherwise drawText sets up the paint from
 * the style fields, resets the list of lines and dispatches on vertical text, rotation and
 * textStyle. The builders wrapLines, addAllLines and splitByHeight fill that list, and drawLines
 * or drawLinesVertical place each entry using alignment, padding and offsets measured through
 * TextMeasurer. The setters only store values and never invalidate, so callers must request a
 * redraw themselves.
 */
package com.torverex.report.cell.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;

import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.util.StringUtils;
import com.torverex.report.border.JustifiedTextRenderer;
import com.torverex.report.border.RotatedText;
import com.torverex.report.border.SpacedText;
import com.torverex.report.border.TextCellRenderer;
import com.torverex.report.border.model.Size;
import com.torverex.report.border.model.TextRect;
import com.torverex.report.module.utils.TextMeasurer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextCellView extends View {
    /**
     * Shared by every instance as the default typeface; drawText applies it to the paint on each
     * pass.
     */
    public static final Typeface simSunTypeface = Typeface.create("SimSun", Typeface.NORMAL);

    /**
     * Horizontal alignment
     */
    public static final int LEFT_ALIGN = 2;
    /**
     * CENTER_ALIGN is 0, so a view whose horizontal alignment was never set draws centered text.
     */
    public static final int CENTER_ALIGN = 0;
    public static final int RIGHT_ALIGN = 4;
    public static final int JUSTIFY_ALIGN = 6;

    /**
     * vertical alignment
     */
    public static final int TOP_ALIGN = 1;
    /**
     * The default verticalAlign of 0 is neither of these values, so unset cells fall through to
     * the vertically centered branches.
     */
    public static final int BOTTOM_ALIGN = 3;

    /**
     * spill style
     */
    public static final int SINGLE_LINE = 0;
    public static final int CLIP = 1;
    public static final int SHRINK = 2;
    public static final int NULL_STYLE = 3;

    /**
     * Vertical text direction
     */
    public static final int DOWN = 1;

    /**
     * Extended style
     */
    public static final int STYLE_TOP = 1;
    /**
     * extraTextStyle can force top or bottom placement on its own, whatever verticalAlign holds.
     */
    public static final int STYLE_BOTTOM = 2;

    protected String text;
    protected int paddingLeft;
    protected int paddingRight;
    /**
     * setPadding copies these, but initLineMetrics resets them to 0, so after any pass through
     * drawLines or drawShrunk they stay 0 until setPadding runs again.
     */
    private int paddingBottom;
    private int paddingTop;
    private Paint paint;
    private Paint underlinePaint;
    private Layout layout;

    /**
     * Lines to draw
     */
    private transient List<String> lines;

    /**
     * Indicates whether this is a number
     */
    private boolean num = false;

    /**
     * Is it vertical text
     */
    private boolean verticalText = false;
    private Typeface typeface = simSunTypeface;
    private int textStyle;
    private boolean underline = false;
    private boolean strikeThru = false;
    private boolean shadowLayer = false;
    /**
     * Is that bold
     */
    private boolean bold = false;
    /**
     * Extended style
     */
    private int extraTextStyle;
    /**
     * Text font color
     */
    private int fontColor;
    /**
     * Display text offsets to the right
     */
    private int leftOffset = 0;

    /**
     * Display text offsets to the bottom
     */
    private int topOffset = 0;

    /**
     * Spacing between lines
     */
    private int lineSpacing;

    /**
     * Set by initLineMetrics to half of lineSpacing, truncated; for example, a spacing of 5 gives
     * 2.
     */
    private int halfLineSpacing;

    /**
     * Rotation angle of the text
     */
    private int rotation;
    /**
     * horizontal alignment
     */
    private int horizontalAlign;
    /**
     * vertical alignment
     */
    private int verticalAlign;
    /**
     * vertical text direction
     */
    private int verticalTextDirection;
    /**
     * Font size
     */
    private float fontSize;
    /**
     * Gravity flags
     */
    private int gravity;
    /**
     * Whether the preset layout is drawn instead of the text
     */
    private boolean useLayout;

    public TextCellView(Context context) {
        super(context);
        paint = new Paint();
        paint.setSubpixelText(true);
    }

    public int getGravity() {
        return gravity;
    }

    public Layout getLayout() {
        return layout;
    }

    public Paint getPaint() {
        return paint;
    }

    public int getRectHeight() {
        return this.getHeight();
    }

    public int getRectWidth() {
        return this.getWidth();
    }

    /**
     * Measures the width of a string, adding a quarter of the text size for each whitespace
     */
    private float measureTextWithSpaces(Paint paint, String word) {
        // A null paint or an empty word measures 0, so wrapLines never breaks on it.
        if(paint == null || !StringUtils.isNotEmpty(word))
            return 0;

        float width = paint.measureText(word);
        // Extra width is added only when a space occurs after index 0; then every whitespace
        // character adds a quarter of the text size. Example: "a b" at size 20 measures its normal
        // width plus 5.
        if(word.indexOf(" ") > 0){
            int len = word.length();
            for (int i = 0; i < len; ++i) {
                if(Character.isWhitespace(word.charAt(i))){
                    width += (paint.getTextSize() / 4.0f);
                }
            }
        }

        return width;
    }

    /**
     * Initialize line spacing
     */
    private void initLineMetrics(){
        // Only a spacing of 0 is derived, and the result is stored, so a later font size change
        // keeps the old spacing. Example: font size 24 gives 24 / 5 = 4.8, truncated to 4, and a
        // half spacing of 2.
        if(lineSpacing == 0)
            lineSpacing = (int) (fontSize / 5.0);

        halfLineSpacing = (int) (lineSpacing * 0.5);

        paddingBottom = 0;
        paddingTop = 0;
    }

    /**
     * Divides a text using the \n delimiter
     */
    private static String[] splitText(String text) {
        if(StringUtils.isNotEmpty(text)){
            // Turns the three-character sequence of two backslashes and n into a real line break
            // before splitting, so both forms break lines.
            text = text.replace("\\\\n", "\n");
            return StringUtils.split(text, "\n");
        }

        return new String[0];
    }
    /**
     * Measured height of the text, limited by the cell height
     */
    private int computeMaxLines() {
        // Returns a height in pixels rather than a count: the smaller of the text measured as one
        // block and the cell height minus vertical padding.
        double cellHeight = getRectHeight() - paddingBottom - paddingTop;
        Size textSize = TextMeasurer.measureText(text, fontSize, 1);

        return (int)Math.min((int)textSize.getHeight(), cellHeight);
    }

    /**
     * Vertical text split into columns by the available height
     */
    private void drawTopAligned(Canvas g, Paint paint){
        float availableHeight = getRectHeight() - paddingBottom - paddingTop;
        // Fills lines with columns here, so drawLinesVertical below only positions them.
        splitByHeight(availableHeight);
        drawLinesVertical(g, paint, computeMaxLines());
    }

    /**
     * Draw each line with an offset
     */
    private void drawLines(Canvas g, Paint paint, double lineHeight){
        String text;
        float y;
        float textX;
        boolean clip;
        int lineCount = lines.size();
        // Computed before initLineMetrics runs, so on a first pass with a spacing of 0 each line
        // counts only fontSize.
        double linesHeight = lineCount * (fontSize + lineSpacing);
        // This also zeroes paddingTop and paddingBottom, so every y formula below sees them as 0.
        initLineMetrics();
        for (int i = 0; i < lineCount; i++) {
            clip = false;

            if(isTopAligned()) {
                // Line i starts i × (lineSpacing + lineHeight) below the top plus half a spacing
                // and 1 dip. Example: lineHeight 30, spacing 4, i = 2 gives topOffset + 8 + 2 + 60
                // + 1 dip.
                y = topOffset + lineSpacing * i + halfLineSpacing + paddingTop + (float)lineHeight * i
                        + PixelUtil.toPixelFromDIP(1.0F);
            } else if(isBottomAligned()) {
                // The block of lines ends at the cell's bottom edge and is raised by the gap that
                // computeGapOffset allows.
                y = (float) (getRectHeight() - linesHeight + (lineSpacing + lineHeight) * i)
                        + paddingTop - computeGapOffset(lineCount * lineHeight);
            } else {
                // Centers the whole block on half the cell height, then steps each line down by
                // its spacing plus line height.
                y = (float)(topOffset + getRectHeight() * .5 - linesHeight * .5
                        + (lineSpacing + lineHeight) * i + halfLineSpacing)
                        - computeGapOffset(lineCount * lineHeight);
            }

            text = lines.get(i);
            Size textSize = TextMeasurer.measureText(text, fontSize, 0);

            if(horizontalAlign == CENTER_ALIGN) {
                textX = (float) (leftOffset + getRectWidth() * .5 - textSize.getWidth() * .5);
            } else if (horizontalAlign == LEFT_ALIGN) {
                textX = leftOffset + paddingLeft + PixelUtil.toPixelFromDIP(1.0F);
            } else if (horizontalAlign == RIGHT_ALIGN || num){
                textX = (float) (getRectWidth() - textSize.getWidth() - paddingRight - PixelUtil.toPixelFromDIP(1.0F));
            } else {
                textX = leftOffset + paddingLeft + PixelUtil.toPixelFromDIP(1.0F);
            }

            // The last line is never clipped. Any earlier line whose next line would cross the
            // cell bottom loses its last character to "..." and ends the loop after it is drawn.
            // Example: height 100, y 70, lineHeight 30, spacing 4 gives 70 + 30 + 2 = 102 > 100,
            // so the line is clipped.
            if (i < lineCount - 1) {
                if(y + lineHeight + lineSpacing * .5 > getRectHeight()){
                    text = text.substring(0, text.length() - 1) + "...";
                    clip = true;
                }
            }

            // Shifts the text 1 px right of the computed x position.
            TextRect bounds = new TextRect(textX + 1, y, textSize.getWidth(), textSize.getHeight());

            if (horizontalAlign == JUSTIFY_ALIGN) {
                // Justified lines span the cell width minus 1 dip on each side and the horizontal
                // padding.
                float lineWidth = getRectWidth() - PixelUtil.toPixelFromDIP(1.0F) * 2.0F - paddingLeft - paddingRight;
                new JustifiedTextRenderer(text, bounds, lineWidth).drawCell(g, paint);
            } else {
                new TextCellRenderer(text, bounds).drawCell(g, paint);
            }

            if(clip)
                break;
        }
    }

    /**
     * Processes a single-line or wrapped style
     */
    private void drawSingleOrWrapped(Canvas g, Paint paint){
        // One pixel narrower than the usable width, so text that fits exactly still counts as too
        // wide and wraps.
        double maxWidth = getMaxCellWidth4Font() - 1;
        String[] paragraphs = splitText(this.text);
        // Only one paragraph narrower than the limit is drawn as a single line; a longer one, or
        // any text with line breaks, is wrapped into lines.
        if(paragraphs.length == 1){
            Size textSize = TextMeasurer.measureText(this.text, fontSize, 0);
            double cellSize = maxWidth;

            if(textSize.getWidth() < cellSize) {
                drawSingleLine(g, paint, textSize);
            } else {
                wrapLines(paragraphs, maxWidth, paint);
                drawLines(g, paint, getTestLineHeight());
            }
        } else {
            wrapLines(paragraphs, maxWidth, paint);
            drawLines(g, paint, getTestLineHeight());
        }
    }

    /**
     * Draw vertical text line by line
     */
    private void drawLinesVertical(Canvas g, Paint paint, double lineHeight) {
        // Each list entry is one column, and SpacedText stacks its characters downward.
        int lineCount = lines.size();

        // Both the column width and the height per character come from the height of one sample
        // character at the current font size.
        double textHeight = getTestLineHeight();
        double linesOffset = lineCount * textHeight;
        for (int i = 0; i < lineCount; i++) {
            // Column height is the character count times the sample height; for example, 4
            // characters at 28 px give 112 px.
            double cellTextHeight = lines.get(i).toCharArray().length * textHeight;
            float y;
            if (isTopAligned()) {
                y = (float) (topOffset + lineSpacing + paddingTop + PixelUtil.toPixelFromDIP(1.0F));
            } else if (isBottomAligned()) {
                y = (float) Math.max(topOffset + lineSpacing + paddingTop, Math.floor(this.getRectHeight()
                        - cellTextHeight - paddingBottom));
            } else {
                y = (float)(topOffset + this.getRectHeight() * .5 - cellTextHeight * .5);
            }

            double textX;
            String text = lines.get(i);
            if(horizontalAlign == CENTER_ALIGN){
                // Centered columns are spread around the middle, each one step of spacing plus the
                // sample height from the last.
                textX = paddingLeft + getRectWidth() * .5 - linesOffset * .5
                        + i * (lineSpacing + textHeight);
            } else if(horizontalAlign == RIGHT_ALIGN){
                // Right-aligned columns sit flush with the right padding, stepped by the sample
                // height with no spacing between them.
                textX = this.getRectWidth() - linesOffset - paddingRight
                        + i * textHeight - PixelUtil.toPixelFromDIP(1.0F);
            } else {
                textX = leftOffset + paddingLeft + i * textHeight + PixelUtil.toPixelFromDIP(1.0F);
            }

            TextRect bounds = new TextRect((float)textX, y, textHeight, textHeight);

            SpacedText renderer = new SpacedText(text, bounds, lineSpacing, textHeight);
            renderer.drawCell(g, paint);
        }
    }

    /**
     * Handles shrink style font
     */
    private void drawShrunk(Canvas g, Paint paint){
        // Lines come only from explicit line breaks, and shrinkFontToFit then lowers the fontSize
        // field itself, so later draws start from the smaller size.
        addAllLines();
        shrinkFontToFit();
        // A size of 0 means even the smallest size did not fit, so nothing is drawn.
        if(fontSize <= 0)
            return;

        paint.setTextSize(fontSize);

        initLineMetrics();
        drawLines(g, paint, getTestLineHeight());
    }

    private int getBoxHeight() {
        // Uses the View's own padding rather than the copied fields, because layout mode is
        // positioned through the View padding.
        int extra = getPaddingTop() + getPaddingBottom();
        return getMeasuredHeight() - extra;
    }

    private double getMaxCellWidth4Font(){
        double maxWidth = getRectWidth() - paddingLeft - paddingRight - PixelUtil.toPixelFromDIP(1.0F) * 2.0F;

        return maxWidth;
    }

    private double getTestLineHeight(){
        final String test = "测";
        return TextMeasurer.measureText(test, fontSize, 0).getHeight();
    }

    /**
     * Layout mode only. Top gravity returns the top padding. Bottom or center gravity offsets only
     * when the layout is shorter than the box, otherwise the result is 0. Example: box 100, layout
     * 40, centered gives (100 − 40) >> 1 = 30.
     */
    private int getVerticalOffset() {
        int offset = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (offset == Gravity.TOP) {
            return getPaddingTop();
        }
        int boxHeight = getBoxHeight();
        int textHeight = layout.getHeight();
        if (textHeight < boxHeight) {
            if (offset == Gravity.BOTTOM) {
                offset = boxHeight - textHeight;
            } else { // (offset == Gravity.CENTER_VERTICAL)
                offset = (boxHeight - textHeight) >> 1;
            }
            return offset;
        }
        return 0;
    }

    /**
     * Draws the text split only at line breaks
     */
    private void drawWrapped(Canvas g, Paint paint){
        // Lines are split only at line breaks and are never wrapped; drawLines clips with "..."
        // where they overflow downward.
        addAllLines();
        drawLines(g, paint, getTestLineHeight());
    }

    /**
     * Processes the rendering of a single-line text
     */
    private void drawSingleLine(Canvas g, Paint paint, Size textSize){
        float textX, textY;
        if (horizontalAlign == CENTER_ALIGN) {
            textX = (float) (leftOffset + getRectWidth() * .5 - textSize.getWidth() * .5);
        } else if (horizontalAlign == LEFT_ALIGN) {
            textX = leftOffset + paddingLeft + PixelUtil.toPixelFromDIP(1.0F);
        } else if (horizontalAlign == RIGHT_ALIGN || num) {
            // Numbers get a 3 dip gap from the right edge instead of 1 dip.
            float offset = num ? PixelUtil.toPixelFromDIP(3.0F) : PixelUtil.toPixelFromDIP(1.0F);
            textX = (float) (getRectWidth() - textSize.getWidth() - paddingRight - offset);
        } else
            textX = leftOffset + paddingLeft + PixelUtil.toPixelFromDIP(1.0F);

        if (isTopAligned()) {
            textY = topOffset + paddingTop + PixelUtil.toPixelFromDIP(1.0F);
        } else if (isBottomAligned()) {
            // Bottom placement uses the text's measured height and lifts it by the allowed gap
            // plus 1 dip.
            textY = (float) (getRectHeight() - textSize.getHeight()) + paddingTop
                    - computeGapOffset(textSize.getHeight()) - PixelUtil.toPixelFromDIP(1.0F);
        } else {
            textY = (float) (topOffset + getRectHeight() * .5 - textSize.getHeight() * .5)
                    - computeGapOffset(textSize.getHeight());
        }

        TextRect bounds = new TextRect(textX + 1, textY, textSize.getWidth(), textSize.getHeight());
        // Only an explicit RIGHT_ALIGN, not num, moves 2 px left, which undoes the 1 px shift
        // above and moves one more pixel.
        if(horizontalAlign == RIGHT_ALIGN){
            bounds.setX(bounds.getX() - 2);
        }

        if (horizontalAlign == JUSTIFY_ALIGN) {
            float lineWidth = getRectWidth() - PixelUtil.toPixelFromDIP(1.0F) * 2.0F - paddingLeft - this.paddingRight;
            new JustifiedTextRenderer(this.text, bounds, lineWidth).drawCell(g, paint);
        } else {
            new TextCellRenderer(this.text, bounds).drawCell(g, paint);
        }
    }

    /**
     * Adds the whole text as one vertical line and draws it
     */
    private void addTextAndDrawCentered(Canvas g, Paint paint){
        // The whole text becomes one column, neither split by height nor at line breaks;
        // addTextAndDrawFlow below does the same.
        lines.add(this.text);
        drawLinesVertical(g, paint, computeMaxLines());
    }

    /**
     * Adds the whole text as one vertical line and draws it
     */
    private void addTextAndDrawFlow(Canvas g, Paint paint){
        lines.add(this.text);

        drawLinesVertical(g, paint, computeMaxLines());
    }

    /**
     * Draw ordinary text
     */
    private void drawByTextStyle(Canvas g, Paint paint){
        // Values outside the four styles draw nothing.
        if(this.textStyle == SINGLE_LINE){
            drawSingleOrWrapped(g, paint);
        } else if(this.textStyle == CLIP){
            drawWrapped(g, paint);
        } else if(this.textStyle == SHRINK){
            drawShrunk(g, paint);
        } else if(this.textStyle == NULL_STYLE){
            drawEmpty(g, paint);
        }
    }

    private void drawEmpty(Canvas g, Paint paint){
    }

    private void drawImageText(Canvas canvas, Paint paint){
        // Rotated text is drawn as one block; computeTextBounds places it, and RotatedText turns
        // it by the stored angle.
        Size textSize = TextMeasurer.measureRotatedText(this.text, fontSize, 0);
        TextRect bounds = computeTextBounds(textSize);

        RotatedText renderer = new RotatedText(this.text, bounds, this.rotation);
        renderer.drawCell(canvas, paint);
    }

    /**
     * Draw underlining, underlining the layout
     */
    private void drawUnderlines(Canvas canvas) {
        if (this.underline && this.layout != null) {
            if (this.underlinePaint == null) {
                this.underlinePaint = new Paint();
            }

            int lineCount = layout.getLineCount();
            TextPaint linkPaint = layout.getPaint();
            Paint.FontMetricsInt linkFontMetrics = linkPaint.getFontMetricsInt();
            // Line height is the font's line height times the layout's spacing multiplier plus its
            // spacing add, rounded to a whole pixel.
            int layoutLineHeight = Math.round(linkPaint.getFontMetricsInt(null) * layout.getSpacingMultiplier()
                    + layout.getSpacingAdd());
            // The gap between the line's bottom and the baseline position used for the underline;
            // it is subtracted from each line bottom below.
            int mBaselineAligmentBias = Math.abs(linkFontMetrics.bottom - linkFontMetrics.ascent
                    - layoutLineHeight) - (linkFontMetrics.bottom - linkFontMetrics.descent);

            Paint paint = this.underlinePaint;
            paint.set(linkPaint);
            // Stroke width scales with the text; for example, a 36 px text size gives a 2 px line.
            paint.setStrokeWidth(linkPaint.getTextSize() / 18);
            for (int i = 0; i < lineCount; i++) {
                float lineStartX = layout.getLineLeft(i);
                float lineEndX = layout.getLineRight(i);
                // Start and stop share one y, so each underline is horizontal and runs from the
                // line's left edge to its right edge.
                float startY = layout.getLineBottom(i) - mBaselineAligmentBias;
                float stopY = layout.getLineBottom(i) - mBaselineAligmentBias;
                canvas.drawLine(lineStartX, startY, lineEndX, stopY, this.underlinePaint);
            }
        }
    }

    /**
     * Draw vertical text
     */
    private void drawVerticalText(Canvas g, Paint paint){
        // NULL_STYLE and unlisted styles draw no vertical text; only SINGLE_LINE splits the text
        // into columns by height.
        if(this.textStyle == SINGLE_LINE) {
            drawTopAligned(g, paint);
        } else if(this.textStyle == CLIP) {
            addTextAndDrawFlow(g, paint);
        } else if(this.textStyle == SHRINK) {
            addTextAndDrawCentered(g, paint);
        }
    }

    /**
     * Count how many rows can be displayed in a height
     */
    private int computeLinesPerHeight(double h) {
        // Gives how many characters fit in one column, truncated. Example: h 100, spacing 4,
        // character height 28 gives 100 / 32 = 3. A non-positive step leaves the result at 1.
        int lines = 1;
        double lineOffset = lineSpacing + getTestLineHeight();
        if (lineOffset > 0)
            lines = (int) (h / lineOffset);

        return lines;
    }

    /**
     * Bottom offset taken from paddingBottom, limited to the free space below the text
     */
    private float computeGapOffset(double textHeight) {
        // Zero or negative padding is returned as it is. Positive padding is clamped to the free
        // space under the text. Example: height 100, text 60, spacing 4 leaves 36, so a padding of
        // 10 gives 10 and a padding of 50 gives 36.
        float gapOffset = paddingBottom;
        if (paddingBottom > 0) {
            gapOffset = (float) (Math.max(0, Math.min(getRectHeight() - (topOffset + textHeight + paddingTop + lineSpacing),
                    paddingBottom)));
        }

        return gapOffset;
    }

    /**
     * Calculate the display range of the text
     */
    private TextRect computeTextBounds(Size size) {
        double textWidth = size.getWidth();
        double textHeight = size.getHeight();
        double textX, textY;

        // Text wider than the cell is centered even when the other alignment is set, which gives a
        // negative x. Example: cell 100, text 140 gives −20.
        if (textWidth > getRectWidth() || horizontalAlign == CENTER_ALIGN) {
            textX = (getRectWidth() - textWidth) * .5;
        } else if (horizontalAlign == LEFT_ALIGN) {
            textX = leftOffset;
        } else {
            textX = getRectWidth() - textWidth;
        }

        // Text taller than the cell is likewise centered, with a negative y.
        if (textHeight > getRectHeight()) {
            textY = (getRectHeight() - textHeight) * .5;
        } else {
            if (isTopAligned()) {
                textY = topOffset;
            } else if (isBottomAligned()) {
                textY = getRectHeight() - textHeight;
            } else {
                textY = (getRectHeight() - textHeight) * .5;
            }
        }

        return new TextRect((float)textX, (float)textY, textWidth, textHeight);
    }

    /**
     * Layout mode only. rotatedHeight is the height of the rotated text box, textHeight × cos +
     * lineWidth × sin. Example: 30°, height 20, width 100 gives 17 + 50 = 67.
     */
    private int computeRotatedOffsetY(int rotation) {
        if (rotation == 0) return getVerticalOffset();

        int offset = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getBoxHeight();
        int lineWidth = (int)layout.getLineWidth(0);
        int textHeight = layout.getHeight();
        double dRotation = Math.abs(Math.toRadians(rotation));
        int rotatedHeight = (int)(textHeight * Math.cos(dRotation) + lineWidth * Math.sin(dRotation));

        // A positive angle turns about the origin and raises the line's right end by lineWidth ×
        // sin, so top placement and overwide text move down by that rise.
        if (rotation > 0) {
            if (offset == Gravity.BOTTOM) {
                offset = contentHeight - textHeight;
            } else if (offset == Gravity.TOP || lineWidth > availableWidth) {
                offset = (int) (lineWidth * Math.sin(dRotation) + getPaddingTop());
            } else { // (offset == Gravity.CENTER_VERTICAL)
                offset = (contentHeight - rotatedHeight) >> 1;
                int sin = (int) (lineWidth * Math.sin(dRotation));
                offset += sin;
            }
        } else {
            // A negative angle turns about the layout's bottom-left corner (see onDraw), and
            // bottom placement never goes above the top padding.
            if (offset == Gravity.TOP) {
                offset = getPaddingTop();
            } else if (offset == Gravity.BOTTOM) {
                offset = contentHeight - rotatedHeight;
                offset = Math.max(getPaddingTop(), offset);
            } else { // (offset == Gravity.CENTER_VERTICAL)
                offset = (contentHeight - rotatedHeight) >> 1;
            }
        }
        return offset;
    }

    /**
     * Soft break processing
     */
    private void wrapLines(String[] paragraphs, double maxWidth, Paint paint){
        // Greedy wrap, one character at a time: characters are added to the current piece until it
        // is wider than maxWidth.
        for (int i = 0; i < paragraphs.length; i++) {
            String str = paragraphs[i];
            // An empty paragraph becomes a single space, so a blank line still takes a row.
            if(StringUtils.isEmpty(str))
                str = " ";
            int len = str.length();

            StringBuilder word = new StringBuilder();
            for (int j = 0; j < len; j++) {
                word.append(str.charAt(j));
                float width = measureTextWithSpaces(paint, word.toString());

                // A single character wider than the limit becomes a line of its own. Otherwise the
                // piece minus its newest character is emitted, and that character starts the next
                // piece. Example: maxWidth 50 and 20 px characters "abcd" give "ab" and then "cd".
                if (width > maxWidth) {
                    if (word.length() == 1) {
                        String subStr = word.toString();
                        this.lines.add(subStr);

                        word.delete(0, 1);
                    } else {
                        this.lines.add(word.substring(0, word.length() - 1));
                        word.delete(0, word.length() - 1);
                    }
                }

                // End of the paragraph
                if (j == len - 1 && word.length() > 0) {
                    this.lines.add(word.toString());
                }
            }
        }
    }

    /*
     * Add all lines
     */
    private void addAllLines(){
        String[] lines = splitText(this.text);
        for (int n = 0; n < lines.length; n++) {
            this.lines.add(lines[n]);
        }
    }

    /**
     * Compute a proper font size
     */
    private void shrinkFontToFit() {
        int lineSize = lines.size();
        double maxWidth = 0, cellWidth;
        String s = "", text;

        // Picks the line with the most characters, not the widest one when measured; on a tie the
        // later line wins.
        for (int i = 0; i < lineSize; i++) {
            text = lines.get(i);
            if(s.length() <= text.length())
                s = text;
        }

        cellWidth = getMaxCellWidth4Font();
        float fontSize = this.fontSize;
        Size textSize = TextMeasurer.measureText(s, fontSize, 0);
        maxWidth = textSize.getWidth();
        // Text that already fits keeps its size.
        if(maxWidth < cellWidth)
            return;

        // Shrinks by one unit per step and measures again. Example: size 20 and a longest line of
        // 120 against 100 available tries 19, 18 and so on until the line fits.
        while(maxWidth > cellWidth){
            fontSize = fontSize -1;

            this.fontSize = fontSize;
            textSize = TextMeasurer.measureText(s, fontSize, 0);
            maxWidth = textSize.getWidth();

            // Once the size drops below 0 it is pinned to 0, and drawShrunk then skips drawing.
            if(fontSize < 0) {
                this.fontSize = 0;
                break;
            }
        }
    }

    /**
     * Divides vertically according to the height
     */
    private void splitByHeight(double h){
        String[] lines = splitText(this.text);

        int len;
        // At least one character per column, so that the loop always advances
        int maxLines = Math.max(1, computeLinesPerHeight(h));
        for (int i = 0; i < lines.length; i++) {
            len = lines[i].length();

            // Chops each line into columns of maxLines characters. Example: 7 characters with 3
            // per column give "abc", "def", "g".
            for (int start = 0; start < len; start += maxLines) {
                int end = Math.min(start + maxLines, len);
                this.lines.add(lines[i].substring(start, end));
            }
        }

        // Reversed, the text's first column ends up last in the list, and drawLinesVertical draws
        // it furthest right.
        if(this.verticalTextDirection != DOWN)
            Collections.reverse(this.lines);
    }

    /**
     * Every caller checks isTopAligned first, so when both tests hold, top placement wins.
     */
    private boolean isBottomAligned() {
        return verticalAlign == BOTTOM_ALIGN || extraTextStyle == STYLE_BOTTOM;
    }

    private boolean isTopAligned() {
        return verticalAlign == TOP_ALIGN || extraTextStyle == STYLE_TOP;
    }

    protected void drawText(Canvas canvas, Paint paint) {
        if(StringUtils.isEmpty(text))
            return;

        if(getRectWidth() <= 0 || getRectHeight() <= 0)
            return;

        canvas.save();
        // The paint belongs to this view and is set up again from the fields on every pass, so
        // changes made by earlier passes (such as size) are overwritten.
        paint.setTypeface(typeface);

        paint.setTextSize(fontSize);
        paint.setColor(fontColor);
        paint.setFakeBoldText(bold);
        paint.setUnderlineText(underline);
        paint.setStrikeThruText(strikeThru);
        if (shadowLayer) {
            // A shadow of radius 4 in the font color with no offset, drawn around the glyphs.
            paint.setShadowLayer(4.0f, .0f, 0f, fontColor);
        } else {
            paint.clearShadowLayer();
        }

        if(lines == null) {
            lines = new ArrayList<String>();
        } else {
            lines.clear();
        }

        if(verticalText) {
            drawVerticalText(canvas, paint);
        } else {
            // Rotation applies only to horizontal text; vertical text ignores it.
            if(rotation != 0)
                drawImageText(canvas, paint);
            else {
                drawByTextStyle(canvas, paint);
            }
        }

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(getWidth() == 0 || getHeight() == 0)
            return;

        // In layout mode a null layout draws nothing, and the text fields are not used.
        if (useLayout) {
            if (layout != null) {
                canvas.save();
                int offsetY = computeRotatedOffsetY(rotation);
                canvas.translate(getPaddingLeft(), offsetY);

                if(rotation < 0) {
                    // Negative angles turn about the layout's bottom-left corner, positive ones
                    // about the origin; the sign is flipped, so a positive value turns the text
                    // counterclockwise.
                    canvas.rotate(-rotation, 0, layout.getHeight());
                } else if (rotation > 0) {
                    canvas.rotate(-rotation);
                }

                layout.draw(canvas);
                drawUnderlines(canvas);
                canvas.restore();
            }
        } else {
            drawText(canvas, paint);
        }
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setExtraTextStyle(int extraTextStyle) {
        this.extraTextStyle = extraTextStyle;
    }

    public void setFontColor(int color) {
        fontColor = color;
    }

    public void setFontSize(float size) {
        fontSize = size;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setHorizontalAlign(int align) {
        horizontalAlign = align;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    public void setLineSpacing(int spacing) {
        this.lineSpacing = spacing;
    }

    public void setNum(boolean num) {
        this.num = num;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Keeps the View padding used in layout mode and the copied fields used in text mode in
        // step.
        super.setPadding(left, top, right, bottom);
        paddingLeft = left;
        paddingRight = right;
        paddingTop = top;
        paddingBottom = bottom;
    }

    /**
     * Angle of rotation
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setShadowLayer(boolean shadowLayer) {
        this.shadowLayer = shadowLayer;
    }

    public void setStrikeThruText(boolean b) {
        this.strikeThru = b;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public void setUnderLineText(boolean underline) {
        this.underline = underline;
    }

    public void setUseLayout(boolean useLayout) {
        this.useLayout = useLayout;
    }

    public void setVerticalAlign(int verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public void setVerticalText(boolean verticalText) {
        this.verticalText = verticalText;
    }

    public void setVerticalTextDirection(int verticalTextDirection) {
        this.verticalTextDirection = verticalTextDirection;
    }

    public void setVisible(boolean visible) {
        // Hiding clears the text, and showing again does not restore it, so callers must call
        // setText again.
        if(!visible)
            setText("");
    }
}
