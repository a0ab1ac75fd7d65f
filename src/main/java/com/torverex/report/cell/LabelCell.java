/*
 * Draws a label cell with a TextCellView. bindCell sets text, gravity, visibility, rotation and
 * underline, then takes one of two paths. For horizontal, non-justified text, buildLayout makes a
 * Layout, stores it on the LabelModel and hands it to the view. For any other text, applyStyle
 * passes alignment and style values to the view. buildLayout sizes text to the cell width minus a
 * 1 dp inset on each side and an optional icon, and scales the font to fit for style modes 2 and
 * 3.
 */
package com.torverex.report.cell;

import android.content.Context;
import android.graphics.Paint;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.uimanager.PixelUtil;
import com.torverex.report.border.model.CellData;
import com.torverex.report.border.model.ReportGrid;
import com.torverex.report.border.model.TextStyle;
import com.torverex.report.model.LabelModel;
import com.torverex.report.cell.view.TextCellView;

public class LabelCell extends CellViewHolder {

    /**
     * Icon width reserved in buildLayout, passed through PixelUtil.toPixelFromDIP before it is subtracted.
     */
    private static int iconSize = 23;
    /**
     * Set by the first createView, so the shared inset is converted from dp only once per process.
     */
    private static boolean unitsReady = false;

    /**
     * Horizontal text padding in pixels (1 dp), taken off both sides of the layout width. It is 0
     * until some instance has run createView.
     */
    private static int inset;

    private TextCellView textView;

    public LabelCell(ViewGroup container) {
        super(container);
    }

    /**
     * Used when the view lays out text itself (vertical or justified text). Unmatched alignment
     * strings, including left and middle, pass -1 to the view. Italic is drawn by skewing the
     * paint by -0.25.
     */
    private void applyStyle(CellData cell) {
        textView.setNum(cell.getNum());
        String halign = cell.getHorizontalAlign();
        String valign = cell.getVerticalAlign();
        int align = -1;
        if (TextUtils.equals("center", halign)) {
            align = TextCellView.CENTER_ALIGN;
        } else if (TextUtils.equals("right", halign)) {
            align = TextCellView.RIGHT_ALIGN;
        } else if (TextUtils.equals("justify", halign)) {
            align = TextCellView.JUSTIFY_ALIGN;
        }
        textView.setHorizontalAlign(align);
        int valignFlag = -1;
        if (TextUtils.equals(valign, "bottom")) {
            valignFlag = TextCellView.BOTTOM_ALIGN;
        } else if (TextUtils.equals(valign, "top")) {
            valignFlag = TextCellView.TOP_ALIGN;
        }
        textView.setVerticalAlign(valignFlag);
        TextStyle style = cell.getTextStyle();
        if (style != null) {
            textView.setFontSize(style.getFontSize());
            textView.setFontColor(style.getColor());
            textView.setBold(style.isBold());
            textView.setUnderLineText(style.isUnderline());
            textView.setStrikeThruText(style.isStrikeThru());
            textView.setExtraTextStyle(style.getExtraTextStyle());
            if (style.isItalic()) {
                textView.getPaint().setTextSkewX(-0.25f);
            } else {
                textView.getPaint().setTextSkewX(0.f);
            }
            textView.setShadowLayer(style.hasShadow());
        }
        textView.setVerticalText(cell.isVerticalText());
        textView.setVerticalTextDirection(cell.getVerticalTextDirection());
        textView.setTextStyle(cell.getStyleMode());
        textView.setLineSpacing(cell.getLineSpacing());
    }

    /**
     * Layouts are built only for horizontal text that is not justified. Vertical or justified text
     * goes to applyStyle instead.
     */
    private boolean canUseLayout(CellData cell) {
        if (cell.isVerticalText()) {
            return false;
        }
        if (TextUtils.equals("justify", cell.getHorizontalAlign())) {
            return false;
        }
        return true;
    }

    private void buildLayout(ReportGrid grid, CellData cell, LabelModel model) {
        // Example: a 100 px cell at density 2 has an inset of 2 px, so w = 100 - 4 = 96. A visible
        // 23 dp icon removes another 46 px, leaving 50. The compound subtraction truncates the
        // float pixel width back to int.
        int cellWidth = computeWidth(grid, cell);
        // 减去文字内边距
        int w = cellWidth - inset * 2;
        // 判断是否绘制icon
        boolean isDrawIcon = getLabel().getVisibility() == View.VISIBLE;
        if (isDrawIcon) {
            w -= PixelUtil.toPixelFromDIP(iconSize);
        }
        // A cell too narrow for any text loses its layout. This check comes before the reuse
        // check, so even a stored layout is dropped.
        if (w <= 0) {
            model.setLayout(null);
            return;
        }
        String text = model.getText();
        // A layout built on an earlier bind is kept while its width is w. A missing layout is
        // always rebuilt.
        if (model.isTruncated()) {
            Layout layout = model.getLayout();
            boolean widthChanged = layout == null || layout.getWidth() != w;
            if (!widthChanged) {
                return;
            }
        }
        // Empty text, a hidden cell or a cell with no text style also clears the layout. The style
        // check also guarantees that style is non-null below.
        if (TextUtils.isEmpty(text) || !cell.isVisible() || cell.getTextStyle() == null) {
            model.setLayout(null);
            return;
        }
        // The paint is built fresh from the style on each build. Underline is not set here;
        // bindCell hands it to the view separately.
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setSubpixelText(true);
        paint.setTypeface(TextCellView.simSunTypeface);
        TextStyle style = cell.getTextStyle();
        paint.setTextSize(style.getFontSize());
        paint.setColor(style.getColor());
        paint.setFakeBoldText(style.isBold());
        paint.setStrikeThruText(style.isStrikeThru());
        if (style.isItalic()) {
            paint.setTextSkewX(-0.25f);
        } else {
            paint.setTextSkewX(0.f);
        }
        if (style.hasShadow()) {
            paint.setShadowLayer(4f, 0f, 0f, style.getColor());
        }
        Layout.Alignment align = getAlignment(cell);
        int mode = cell.getStyleMode();
        int lineSpacing = cell.getLineSpacing();
        // Style mode 1 or any rotation forces a single line. Modes 2 and 3 scale the font instead,
        // and any other mode may wrap.
        boolean singleLine = mode == 1 || cell.getRotation() != 0;
        int height = computeHeight(grid, cell);


        Layout layout = null;
        if (mode == 2) {
            // 根据宽度缩放文字大小
            layout = fitBoringLayoutByWidth(text, paint, w, height, align, style.getFontSize(), lineSpacing);
        } else if (mode == 3) {
            // 根据高度缩放文字大小
            layout = fitLayoutByHeight(text, paint, w, height, align, style.getFontSize(), lineSpacing);
        } else {
            // isBoring returns null for text that needs full layout, such as text containing line
            // breaks. That text goes straight to the StaticLayout branch below.
            BoringLayout.Metrics metrics = BoringLayout.isBoring(text, paint);
            boolean useStaticLayout = false;
            if (metrics == null) {
                useStaticLayout = true;
            } else {
                // Multi-line text wider than w with more than one character is wrapped by
                // StaticLayout. Single-line text wider than w is cut with an ellipsis at the end
                // instead. A one-character text is never ellipsized.
                if (!singleLine) {
                    if (metrics.width > w && text.length() > 1) {
                        useStaticLayout = true;
                    }
                }
                if (!useStaticLayout) {
                    if (metrics.width > w && text.length() > 1) {
                        layout = BoringLayout.make(text, paint, w, align, 1.f, lineSpacing, metrics, true, TextUtils.TruncateAt.END, w);
                    } else {
                        layout = BoringLayout.make(text, paint, w, align, 1.f, lineSpacing, metrics, true);
                    }
                }
            }

            // Reached when isBoring failed or wrapping was chosen. The text is wrapped to width w
            // at the style's font size.
            if (layout == null) {
                layout = new StaticLayout(text, 0, text.length(), paint,
                        w, align, 1.f, lineSpacing, true, TextUtils.TruncateAt.END, w);
            }
        }
        model.setLayout(layout);
    }

    // 根据高度设置字体大小，返回最终生成的Layout
    private Layout fitLayoutByHeight(String text, TextPaint paint, int width, int height,
                                     Layout.Alignment align, float fontSize, float spacing) {
        // A negative starting size yields no layout, which clears the model's layout.
        if (fontSize < 0) {
            return null;
        }

        paint.setTextSize(fontSize);
        StaticLayout lastLayout = new StaticLayout(text, paint,
                width, align, 1.f, spacing, true);
        // Steps the font size by 1 from the style's size. If the text is shorter than the cell,
        // the size grows until a step overflows, and the last layout that fit is returned.
        // Otherwise the size shrinks until the text fits. Example: cell height 40, size 14 gives
        // 30 px, 15 gives 33, 16 gives 42, so the size-15 layout is returned.
        boolean needBigger = lastLayout.getHeight() < height;

        while (true) {
            if (needBigger) {
                fontSize += 1.f;
            } else {
                fontSize -= 1.f;
            }

            paint.setTextSize(fontSize);
            StaticLayout layout = new StaticLayout(text, paint,
                    width, align, 1.f, spacing, true);
            if (needBigger) {
                if (layout.getHeight() > height) {
                    return lastLayout;
                }
            } else {
                // The fontSize <= 0 condition ends the shrink even when nothing fits; in that case
                // the layout returned is still taller than the cell.
                if (layout.getHeight() <= height || fontSize <= 0) {
                    return layout;
                }
            }
            lastLayout = layout;
        }
    }

    /**
     * Uses the same 1-unit stepping as fitLayoutByHeight, but driven by width. Growing stops once
     * the line would be wider or taller than the cell, returning the previous step's size.
     * Shrinking stops as soon as the line fits the width, whatever its height.
     */
    private Layout fitBoringLayoutByWidth(String text, TextPaint paint, int width, int height,
                                          Layout.Alignment align, float fontSize, float spacing) {
        if (fontSize < 0) {
            return null;
        }

        // Text that does not pass isBoring is laid out with StaticLayout at the starting size.
        BoringLayout.Metrics lastMetric = BoringLayout.isBoring(text, paint, null);
        if (lastMetric == null) {
            return new StaticLayout(text, 0, text.length(), paint,
                    width, align, 1.f, spacing, true, TextUtils.TruncateAt.END, width);
        }
        // The starting metrics use the style's font size, which buildLayout has already set on the
        // paint.
        boolean isBigger = lastMetric.width < width;
        while (true) {
            if (isBigger) {
                fontSize += 1.f;
            } else {
                fontSize -= 1.f;
            }
            paint.setTextSize(fontSize);
            BoringLayout.Metrics metrics = BoringLayout.isBoring(text, paint, null);
            BoringLayout layout = BoringLayout.make(text, paint, width, align, 1.f, spacing, metrics, true);

            boolean isBoxBigger = metrics.width > width || layout.getHeight() > height;
            if (isBigger) {
                if (isBoxBigger) {
                    // Builds the result from the previous step's metrics, the last ones that fit
                    // both width and height.
                    return BoringLayout.make(text, paint, width, align, 1.f, spacing, lastMetric, true);
                }
            } else {
                if (metrics.width <= width) {
                    return layout;
                }
            }
            lastMetric = metrics;
        }
    }

    /**
     * Left, justify and any unmatched value fall back to ALIGN_NORMAL. Right maps to
     * ALIGN_OPPOSITE.
     */
    private Layout.Alignment getAlignment(CellData cell) {
        String halign = cell.getHorizontalAlign();
        Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
        if (TextUtils.equals("center", halign)) {
            align = Layout.Alignment.ALIGN_CENTER;
        } else if (TextUtils.equals("right", halign)) {
            align = Layout.Alignment.ALIGN_OPPOSITE;
        }
        return align;
    }

    // 设置内部文本的对齐方式
    private int getGravity(CellData cell) {
        String valign = cell.getVerticalAlign();
        TextStyle textStyle = cell.getTextStyle();
        int align;
        // extraTextStyle STYLE_BOTTOM or STYLE_TOP forces bottom or top and is checked together
        // with valign; bottom wins when both apply. Without a text style only valign is used.
        int extraTextStyle = textStyle != null ? textStyle.getExtraTextStyle() : 0;
        if (extraTextStyle == TextCellView.STYLE_BOTTOM || "bottom".equals(valign)) {
            align = Gravity.BOTTOM;
        } else if (extraTextStyle == TextCellView.STYLE_TOP || "top".equals(valign)) {
            align = Gravity.TOP;
        } else {
            align = Gravity.CENTER;
        }
        return align;
    }

    /**
     * Steps shared by both paths run first. The view is invalidated at the end so that whichever
     * path ran is redrawn.
     */
    @Override
    public void bindCell(ReportGrid grid, CellData cell) {
        // Nothing is bound until createView has made the view.
        if (this.textView == null) return;
        LabelModel label = (LabelModel) cell.getModel();
        this.textView.setText(label.getText());
        int gravity = getGravity(cell);
        this.textView.setGravity(gravity);
        this.textView.setVisible(cell.isVisible());

        boolean useLayout = canUseLayout(cell);
        this.textView.setUseLayout(useLayout);
        this.textView.setRotation(cell.getRotation());

        TextStyle style = cell.getTextStyle();
        // Underline reaches the view on both paths, because the paint built in buildLayout does
        // not carry it.
        this.textView.setUnderLineText(style != null && style.isUnderline());
        if (useLayout) {
            buildLayout(grid, cell, label);
            // Marking the model after the build lets later binds keep its layout while the width
            // stays the same.
            label.setTruncated(true);
            // 设置layout
            this.textView.setLayout(label.getLayout());
        } else {
            applyStyle(cell);
        }

        this.textView.invalidate();
    }

    @Override
    public View getView() {
        return textView;
    }

    @Override
    protected void createView(Context context) {
        setClickListener(this);

        this.textView = new TextCellView(context);
        // Only the first instance to create a view computes the shared inset, which then holds for
        // all LabelCells.
        if (!unitsReady) {
            unitsReady = true;

            inset = (int) PixelUtil.toPixelFromDIP(1.0f);
        }
    }
}
