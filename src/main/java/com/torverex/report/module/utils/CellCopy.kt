/*
 * Copies a parsed cell's fields into an existing CellData one by one, so a cell already placed in
 * a grid can take new data without being replaced. ReportCellParser.findTargetCell uses it to push
 * incoming data into the cell it finds.
 */
package com.torverex.report.module.utils

import com.torverex.report.border.model.CellData

/**
 * Overwrites dest with other's position, style, content, view type and sort-header fields. isEnhance is not
 * copied, so dest keeps its own value.
 */
fun copyCell(dest: CellData, other: CellData)  {
    // row and col are overwritten too, so after a merge redirect the target cell carries the
    // position of the incoming data.
    dest.row = other.row
    dest.col = other.col
    dest.rowSpan = other.rowSpan
    dest.colSpan = other.colSpan
    dest.backgroundDrawable = other.backgroundDrawable
    dest.isSelectable = other.isSelectable
    dest.border = other.border
    dest.paddingLeft = other.paddingLeft
    dest.paddingTop = other.paddingTop
    dest.paddingRight = other.paddingRight
    dest.paddingBottom = other.paddingBottom
    dest.font = other.font;
    dest.setVerticalAlign(other.verticalAlign)
    dest.setHorizontalAlign(other.horizontalAlign)
    dest.styleMode = other.styleMode
    dest.textDirection = other.textDirection
    dest.isVerticalText = other.isVerticalText
    dest.type = other.type
    dest.setCellType(other.viewType)
    dest.content = other.content
    dest.isNumber = other.isNumber
    dest.isFixed = other.isFixed
    dest.isPreviewContent = other.isPreviewContent
    dest.sortIconName = other.sortIconName
    dest.sortIconColor = other.sortIconColor
    dest.setThemeColor(other.themeColor)
}
