/*
 * Helpers that turn JSON size lists into whole-pixel integers and attach a ReportSizeInfo to a
 * ReportGrid, with getters for counts and frozen-pane sizes that return 0 on null. applySizeInfo
 * accepts a size info only after checking it against the grid's data dimensions, and then appends
 * the extra widths and heights.
 */
@file:JvmName("GridSizeUtils")

package com.torverex.report.module.utils

import com.facebook.react.uimanager.PixelUtil
import com.torverex.base.IFLogger
import com.torverex.report.border.model.ReportGrid
import com.torverex.report.border.model.ReportSizeInfo
import org.json.JSONArray
import org.json.JSONException

/**
 * Converts each DIP size to whole pixels without losing the total. Truncation drops the fractions,
 * and the whole pixels lost go back one each to the first entries. Example: three sizes of 10.4 px
 * give 10, 10, 10 (sum 30) against 31.2, so offset is 1 and the result is 11, 10, 10. An entry
 * that fails to parse adds 0.
 */
fun fillSizes(sizeArray: JSONArray, arrayList: MutableList<Int>) {
    val length = sizeArray.length()
    val sizes = IntArray(length)

    var sizeSum = 0.0f
    var sum = 0
    for (i in 0 until length) {
        try {
            val s = PixelUtil.toPixelFromDIP(sizeArray.getDouble(i))
            val sIntValue = s.toInt()
            sizeSum += s
            sum += sIntValue
            sizes[i] = sIntValue
        } catch (e: JSONException) {
            IFLogger.error("error in parse size info", e)
        }
    }

    var offset = sizeSum.toInt() - sum

    for (i in 0 until length) {
        if (i < offset) {
            arrayList.add(sizes[i] + 1);
        } else {
            arrayList.add(sizes[i]);
        }
    }
}

fun isSameSizeInfo(grid: ReportGrid?, sizeInfo: ReportSizeInfo?): Boolean {
    return grid?.sizeInfo == sizeInfo
}

fun getColumnCount(grid: ReportGrid?): Int {
    return grid?.sizeInfo?.colCount ?: 0
}

fun getRowCount(grid: ReportGrid?): Int {
    return grid?.sizeInfo?.rowCount ?: 0
}

/** The width in pixels of the frozen columns, the left panes' width. */
fun getFrozenWidth(grid: ReportGrid?): Int {
    return grid?.sizeInfo?.let { it.colWidth.take(it.frozenColumnCount).sum() } ?: 0
}

/** The height in pixels of the frozen rows, the top panes' height. */
fun getFrozenHeight(grid: ReportGrid?): Int {
    return grid?.sizeInfo?.let { it.rowHeight.take(it.frozenRowCount).sum() } ?: 0
}

/**
 * Only widths and heights are compared, and a grid without sizeInfo always counts as changed.
 */
fun sizeInfoChanged(grid: ReportGrid, sizeInfo: ReportSizeInfo): Boolean {
    return grid.sizeInfo?.colWidth != sizeInfo.colWidth || grid.sizeInfo?.rowHeight != sizeInfo.rowHeight
}

fun applySizeInfo(grid: ReportGrid?, sizeInfo: ReportSizeInfo?) {
    if (grid == null) {
        return
    }
    val rowCount = grid.data.size
    val colCount = grid.data.getOrNull(0)?.size ?: 0
    if (rowCount == 0 || colCount == 0) {
        //未有sheet数据
        grid.sizeInfo = ReportSizeInfo()
        return
    }

    if (sizeInfo == null || rowCount != sizeInfo.rowSize || colCount != sizeInfo.colSize) {
        // 尺寸信息与数据不匹配
        grid.sizeInfo = null
        return
    }

    grid.sizeInfo = sizeInfo
    sizeInfo.colWidth = sizeInfo.colWidth.plus(sizeInfo.extraColWidth).toList()
    sizeInfo.rowHeight = sizeInfo.rowHeight.plus(sizeInfo.extraRowHeight).toList()
}
