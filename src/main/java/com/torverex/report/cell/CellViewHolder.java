/*
 * Base holder for report cells, whose item view is the parent row passed in. The constructor gets
 * the subclass view through createView and getView, inserts it first in the parent, and then takes
 * the parent's second child as the label. Binding goes through bindCell to bindData, which
 * subclasses override. Taps and clicks build a message with the cell's column and row, add the
 * item view's window offset, and emit it to JavaScript under this holder's react tag. Shared
 * helpers apply text paint styles, map alignment strings to gravity, and size a cell from its
 * spanned columns and rows.
 */
package com.torverex.report.cell;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.icon.Icon;
import com.torverex.base.util.IconRegistry;
import com.torverex.report.ResourceIds;
import com.torverex.report.border.model.CellData;
import com.torverex.report.border.model.ReportGrid;
import com.torverex.report.border.model.ReportSizeInfo;
import com.torverex.report.border.model.TextStyle;
import com.torverex.report.module.utils.FocusToggler;

import java.util.List;

public abstract class CellViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected final ViewGroup container;
    protected abstract void createView(Context context);
    public abstract View getView();
    private int[] windowLocation = new int[2];
    private View.OnClickListener clickListener = null;
    private final Rect drawRect = new Rect();
    private int reactTag;

    public CellViewHolder(ViewGroup parent) {
        // itemView and container are both the parent passed in.
        super(parent);
        container = parent;
        // createView runs inside this constructor, before subclass field initializers; a subclass
        // field it sets keeps its value only if that field has no initializer.
        createView(parent.getContext());
        attachView(parent, getView());
        // attachView inserts at index 0, so after a view is added the child read here is the one
        // that was first before; when getView returned null, nothing moved.
        label = ((TextView) parent.getChildAt(1));
    }

    public void attachView(ViewGroup parent, View view) {
        if (view == null) return;
        // In a horizontal LinearLayout, zero width with weight 1 gives the view the space left in
        // the row after its siblings are measured.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        ((LinearLayout.LayoutParams) params).weight = 1;
        view.setLayoutParams(params);
        parent.addView(view, 0);
    }

    public void bindCell(ReportGrid grid, CellData cell) {
        this.bindData(cell);
    }

    /**
     * Whether this holder still shows the cell that holds the model. CellAdapter tags the item view
     * with its cell before each bind, so a late image load can tell whether the holder was rebound.
     */
    protected final boolean isBoundTo(Object model) {
        CellData cell = (CellData) itemView.getTag(ResourceIds.cellDataTag);
        // Compares by reference, so an equal but distinct model counts as a different one.
        return cell != null && cell.getModel() == model;
    }

    private final TextView label;

    protected WritableMap buildCellMessage(CellData cell, String touchTarget) {
        // The result has the shape {column, row, data: {touchTarget}}.
        WritableMap data = Arguments.createMap();
        data.putString("touchTarget", touchTarget);
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("column", cell.getColumn());
        eventData.putInt("row", cell.getRow());
        eventData.putMap("data", data);
        return eventData;
    }

    /**
     * Writes itemView's window position, passed through PixelUtil.toDIPFromPixel, under screenOffset. windowLocation is
     * reused between calls rather than reallocated.
     */
    private void addScreenOffset(WritableMap map) {
        WritableMap offset = Arguments.createMap();
        itemView.getLocationInWindow(windowLocation);
        offset.putDouble("left", PixelUtil.toDIPFromPixel(windowLocation[0]));
        offset.putDouble("top", PixelUtil.toDIPFromPixel(windowLocation[1]));
        map.putMap("screenOffset", offset);
    }

    protected void sendCellMessage(WritableMap cellMessage) {
        // reactTag is 0 until setReactTag is called. The item view's context must be a
        // ReactContext, or the cast throws.
        addScreenOffset(cellMessage);
        ((ReactContext) itemView.getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(reactTag, "onSendCellMessage", cellMessage);
    }

    public void bindData(CellData cell) {}

    public TextView getLabel() {
        return label;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public int getReactTag() {
        return reactTag;
    }

    protected void applyTextStyle(Paint paint, TextStyle textStyle) {
        if (paint == null || textStyle == null)
            return;
        // Every flag is set or cleared on each call, so a paint reused between cells keeps nothing
        // of the previous style.
        paint.setTextSize(textStyle.getTextSize());
        paint.setFakeBoldText(textStyle.isBold());
        paint.setUnderlineText(textStyle.isUnderline());
        paint.setStrikeThruText(textStyle.isStrikeThrough());
        if (textStyle.isItalic())
            paint.setTextSkewX(-0.25f);
        else
            paint.setTextSkewX(0f);
        if (textStyle.hasShadow()) {
            int color = textStyle.getTextColor();
            // Blur radius 4 with zero offset, in the text color.
            paint.setShadowLayer(4f, 0, 0, color);
        } else {
            paint.clearShadowLayer();
        }
    }

    /**
     * Unlike applyTextStyle, this leaves the text size alone and expects a non-null textStyle;
     * callers check it first.
     */
    protected void applyPaintStyle(Paint paint, TextStyle textStyle) {
        if (paint == null)
            return;
        paint.setFakeBoldText(textStyle.isBold());
        paint.setUnderlineText(textStyle.isUnderline());
        paint.setStrikeThruText(textStyle.isStrikeThrough());
        if (textStyle.hasShadow()) {
            int color = textStyle.getTextColor();
            paint.setShadowLayer(4f, 0, 0, color);
        } else {
            paint.clearShadowLayer();
        }
        if (textStyle.isItalic())
            paint.setTextSkewX(-0.25f);
        else
            paint.setTextSkewX(0f);
    }


    protected int computeGravity(CellData cell) {
        String horizontalAlign = cell.getHorizontalAlign();
        String verticalAlign = cell.getVerticalAlign();

        int horizontalGravity;
        // TextUtils.equals accepts null, so a missing or unknown value falls back to LEFT and TOP.
        // Example: "right" and "bottom" give RIGHT | BOTTOM.
        if(TextUtils.equals("center", horizontalAlign))
            horizontalGravity = Gravity.CENTER_HORIZONTAL;
        else if(TextUtils.equals("right", horizontalAlign))
            horizontalGravity = Gravity.RIGHT;
        else
            horizontalGravity = Gravity.LEFT;

        int verticalGravity;
        if(TextUtils.equals("middle", verticalAlign))
            verticalGravity = Gravity.CENTER_VERTICAL;
        else if(TextUtils.equals("bottom", verticalAlign))
            verticalGravity = Gravity.BOTTOM;
        else
            verticalGravity = Gravity.TOP;

        return horizontalGravity | verticalGravity;
    }

    public void setIconText(String icon, int color) {
        if (label != null) {
            IconRegistry registry = IconRegistry.INSTANCE;
            Typeface typeface = registry.getTypeface(label.getContext());
            Icon registeredIcon = registry.getIcon(icon);
            // An unknown icon name blanks the label but keeps its earlier typeface, size and
            // color.
            if (registeredIcon == null) {
                label.setText("");
                return;
            }

            label.setTypeface(typeface);
            label.setTextSize(registeredIcon.getSize());
            // -1 means no color was given, so the icon's registered color is used.
            if (color != -1)
                label.setTextColor(color);
            else
                label.setTextColor(registeredIcon.getColor());
            label.setText(registeredIcon.getFont());
        }
    }

    public void handleTapAt(float tapX, float tapY, float gridX, float gridY) {
        // tapX and tapY are truncated to int and compared with the label's rect in container
        // coordinates.
        CellData cell = (CellData) itemView.getTag(ResourceIds.tagKey);
        if(label != null && label.getVisibility() == View.VISIBLE) {
            label.getDrawingRect(drawRect);
            container.offsetDescendantRectToMyCoords(label, drawRect);
            // A hit on the visible label sends an "icon" message and skips the click listener.
            if(drawRect.contains((int)tapX, (int)tapY)) {
                sendCellMessage(buildCellMessage(cell, "icon"));
                return;
            }
        }
        // Outside the label, or with the label hidden, the tap goes to the click listener with the
        // item view.
        if(clickListener != null)
            clickListener.onClick(itemView);
    }

    protected void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setLabelVisibility(int visible) {
        if(label != null)
            label.setVisibility(visible);
    }

    public void setReactTag(int reactTag) {
        this.reactTag = reactTag;
    }

    // Sum of the spanned column widths minus horizontal padding; -1 without size info.
    public static int computeWidth(ReportGrid grid, CellData cell) {
        ReportSizeInfo sizeInfo = grid.getSizeInfo();
        if(sizeInfo == null)
            return -1;
        List<Integer> columnWidths = sizeInfo.getColumnWidths();
        int col = cell.getColumn();
        int colEnd = col + cell.getColSpan();
        // Example: column widths [100, 80, 60], column 1, span 2 and padding 5 and 5 give 80 + 60
        // - 10 = 130. The span must stay inside the list, or get throws; the result can be
        // negative when padding exceeds the spanned width.
        int width = 0;
        for(int i = col; i < colEnd; i++)
            width += columnWidths.get(i);
        width -= cell.getPaddingLeft();
        width -= cell.getPaddingRight();
        return width;
    }

    // Sum of the spanned row heights minus vertical padding; -1 without size info.
    public static int computeHeight(ReportGrid grid, CellData cell) {
        ReportSizeInfo sizeInfo = grid.getSizeInfo();
        if(sizeInfo == null)
            return -1;
        List<Integer> rowHeights = sizeInfo.getRowHeights();
        int row = cell.getRow();
        int rowEnd = row + cell.getRowSpan();
        int height = 0;
        // Same rules as computeWidth, applied to row heights and top and bottom padding.
        for(int i = row; i < rowEnd; i++)
            height += rowHeights.get(i);
        height -= cell.getPaddingTop();
        height -= cell.getPaddingBottom();
        return height;
    }

    /**
     * The label is hidden whenever this listener's onFailure callback fires.
     */
    private final com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> loadListener = new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {

        @Override
        public void onFailure(String id, Throwable throwable) {
            label.setVisibility(View.GONE);
        }
    };


    @Override
    public void onClick(View v) {
        CellData cell = (CellData) v.getTag(ResourceIds.tagKey);
        // A view with no cell tag is ignored: no message and no focus change.
        if(cell == null)
            return;
        // touchTarget "cellContent" tells this apart from the icon tap sent by handleTapAt.
        WritableMap eventData = buildCellMessage(cell, "cellContent");
        sendCellMessage(eventData);
        FocusToggler.toggleFocus(v);
    }
}
