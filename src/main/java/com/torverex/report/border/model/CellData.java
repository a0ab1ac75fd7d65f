package com.torverex.report.border.model;

import android.graphics.drawable.Drawable;

import com.torverex.report.model.ModelBase;

/**
 * One cell of a report grid: position and spans, content, style, borders, background, icons,
 * and the view type chosen for it. A cell covered by a merge points at the cell that owns the
 * merge.
 */
public class CellData {
    private int row;
    private int col;
    private int rowSpan;
    private int colSpan;
    /**
     * The view type set by CellViewFactory.resolveCellType.
     */
    private int cellType;
    private String contentType;
    private ModelBase contentModel;
    private boolean number;
    private boolean enhance;
    private boolean previewContent;
    private String serverUrl;
    private int themeColor;
    private Drawable backgroundDrawable;
    private CellBackground cellBackground;
    private CellBorders borders;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private TextStyle font;
    /**
     * The text layout mode read from "textStyle": 1 one line, 2 fit the width, 3 fit the height.
     */
    private int styleMode;
    private String horizontalAlign;
    private String verticalAlign;
    private boolean iconVisible;
    private int iconColor;
    private String sortIconName;
    private int sortIconColor;
    private int rotation;
    private int textDirection;
    private boolean verticalText;
    private int lineSpace;
    private boolean selectable;
    private boolean fixed;
    private CellData mergeOwner;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    /**
     * Same as getCol.
     */
    public int getColumn() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public int getColSpan() {
        return colSpan;
    }

    /**
     * Same as getColSpan.
     */
    public int getColumnSpan() {
        return colSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public int getViewType() {
        return cellType;
    }

    public void setCellType(int cellType) {
        this.cellType = cellType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Same as getContentType.
     */
    public String getType() {
        return contentType;
    }

    /**
     * Same as setContentType.
     */
    public void setType(String type) {
        this.contentType = type;
    }

    public ModelBase getContentModel() {
        return contentModel;
    }

    public void setContentModel(ModelBase contentModel) {
        this.contentModel = contentModel;
    }

    /**
     * Same as getContentModel.
     */
    public ModelBase getModel() {
        return contentModel;
    }

    /**
     * Same as getContentModel.
     */
    public ModelBase getContent() {
        return contentModel;
    }

    /**
     * Same as setContentModel.
     */
    public void setContent(ModelBase content) {
        this.contentModel = content;
    }

    public boolean isNumber() {
        return number;
    }

    /**
     * Same as isNumber.
     */
    public boolean getNum() {
        return number;
    }

    public void setNumber(boolean number) {
        this.number = number;
    }

    /**
     * Same as setNumber.
     */
    public void setIsNumber(boolean number) {
        this.number = number;
    }

    public boolean isEnhance() {
        return enhance;
    }

    public void setEnhance(boolean enhance) {
        this.enhance = enhance;
    }

    public boolean isPreviewContent() {
        return previewContent;
    }

    public void setPreviewContent(boolean previewContent) {
        this.previewContent = previewContent;
    }

    /**
     * The server URL, the base URL of html content.
     */
    public String getBaseUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    /**
     * The image background, or null when the background is drawn by getBackgroundDrawable.
     */
    public CellBackground getBackground() {
        return cellBackground;
    }

    public void setCellBackground(CellBackground cellBackground) {
        this.cellBackground = cellBackground;
    }

    public CellBorders getBorders() {
        return borders;
    }

    public void setBorders(CellBorders borders) {
        this.borders = borders;
    }

    /**
     * Same as getBorders.
     */
    public CellBorders getBorder() {
        return borders;
    }

    /**
     * Same as setBorders.
     */
    public void setBorder(CellBorders border) {
        this.borders = border;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public TextStyle getFont() {
        return font;
    }

    public void setFont(TextStyle font) {
        this.font = font;
    }

    /**
     * Same as getFont.
     */
    public TextStyle getTextStyle() {
        return font;
    }

    public int getStyleMode() {
        return styleMode;
    }

    public void setStyleMode(int styleMode) {
        this.styleMode = styleMode;
    }

    public String getHorizontalAlign() {
        return horizontalAlign;
    }

    public void setHorizontalAlign(String horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
    }

    public String getVerticalAlign() {
        return verticalAlign;
    }

    public void setVerticalAlign(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public void setIconVisible(boolean iconVisible) {
        this.iconVisible = iconVisible;
    }

    /**
     * The color of a widget's own icon, read from "iconConfig".
     */
    public int getIconColor() {
        return iconColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    /**
     * The icon of the sort header, shown in the cell's label.
     */
    public String getSortIconName() {
        return sortIconName;
    }

    public void setSortIconName(String sortIconName) {
        this.sortIconName = sortIconName;
    }

    public int getSortIconColor() {
        return sortIconColor;
    }

    public void setSortIconColor(int sortIconColor) {
        this.sortIconColor = sortIconColor;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getTextDirection() {
        return textDirection;
    }

    /**
     * Same as getTextDirection.
     */
    public int getVerticalTextDirection() {
        return textDirection;
    }

    public void setTextDirection(int textDirection) {
        this.textDirection = textDirection;
    }

    public boolean isVerticalText() {
        return verticalText;
    }

    public void setVerticalText(boolean verticalText) {
        this.verticalText = verticalText;
    }

    /**
     * The line space in pixels.
     */
    public int getLineSpacing() {
        return lineSpace;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    /**
     * Set on every cell a merge covers, the owning cell included.
     */
    public void setMergeOwner(CellData mergeOwner) {
        this.mergeOwner = mergeOwner;
    }

    /**
     * The cell that owns the merge covering this one, or null.
     */
    public CellData getRealCell() {
        return mergeOwner;
    }

    /**
     * Same as getRealCell.
     */
    public CellData getTarget() {
        return mergeOwner;
    }

    public boolean isMerged() {
        return mergeOwner != null;
    }

    /**
     * True for a cell covered by another cell's merge. Its place is drawn by the owning cell.
     */
    public boolean isHidden() {
        return mergeOwner != null && mergeOwner != this;
    }

    public boolean isVisible() {
        return !isHidden();
    }
}
