/*
 * Builds CellData from the React Native map of one cell and a BackgroundSpec from a fastjson
 * object, and merges incoming cell data into a grid. parseCell runs the fill steps in a fixed
 * order on a fresh CellData. Each step reads its own sub-map and leaves the defaults when that
 * sub-map is absent. Only then does CellViewFactory resolve the view type. findTargetCell follows
 * merged cells to their target before copying.
 */
package com.torverex.report.module.utils

import android.text.TextUtils
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.uimanager.PixelUtil
import com.torverex.base.IFLogger
import com.torverex.base.util.ColorParser
import com.torverex.base.util.ReadableMapUtils
import com.torverex.base.util.getBooleanOrDefault
import com.torverex.base.util.getIntOrDefault
import com.torverex.base.util.getStringOrDefault
import com.torverex.base.util.getDoubleOrDefault
import com.torverex.base.util.getMapOrDefault
import com.torverex.report.border.model.BackgroundSpec
import com.torverex.report.border.model.CellData
import com.torverex.report.border.model.ReportGrid
import com.torverex.report.cell.factory.CellBuilder
import com.alibaba.fastjson.JSONObject

/**
 * Json To [CellData]
 */
object ReportCellParser {

    private fun fillContent(cell: CellData, map: ReadableMap) {
        val content = map.getMapOrDefault("content")
        if (content != null) {
            cell.type = content.getStringOrDefault("type")
            // The value is read by its runtime type. A map becomes a plain Map and a string stays
            // a string. A missing key or any other type gives null, which CellBuilder.createCell
            // receives together with the type.
            val value = when (if (content.hasKey("value")) content.getType("value") else null) {
                ReadableType.Map -> {
                    try {
                        ReadableMapUtils.toMap(content.getMapOrDefault("value"))
                    } catch (e: Exception) {
                        IFLogger.error("cell value解析失败", e)
                        null
                    }
                }
                ReadableType.String -> {
                    content.getStringOrDefault("value")
                }
                else -> null
            }
            val c = CellBuilder.createCell(cell.type, value)
            cell.content = c
            cell.isNumber = content.getBooleanOrDefault("isnumber")
            cell.isEnhance = content.getBooleanOrDefault("isEnhance")
        }
    }

    private fun fillPosition(cell: CellData, map: ReadableMap) {
        val position = map.getMapOrDefault("position")
        if (position != null) {
            // Without a position map, row, col and both spans keep their CellData defaults.
            val row = position.getIntOrDefault("row")
            val column = position.getIntOrDefault("col")
            val rowSpan = position.getIntOrDefault("rowSpan")
            val colSpan = position.getIntOrDefault("colSpan")
            cell.row = row
            cell.col = column
            cell.rowSpan = rowSpan
            cell.colSpan = colSpan
        }
    }

    private fun fillPreviewContent(cell: CellData, map: ReadableMap) {
        // previewContent is true when the key is absent.
        cell.isPreviewContent = map.getBooleanOrDefault("previewContent", true);
    }
    private fun fillSortHeader(cell: CellData, map: ReadableMap) {
        val sortHeader = map.getMapOrDefault("sortHeader")
        cell.sortIconName = sortHeader.getStringOrDefault("iconName", "");
        cell.sortIconColor = ColorParser.parse(sortHeader.getStringOrDefault("iconColor", ""));
    }

    private fun fillStyle(cell: CellData, map: ReadableMap) {
        val style = map.getMapOrDefault("style")
        if (style != null) {

            val bg = style.getMapOrDefault("background")
            // An empty background map is ignored, so the cell keeps its default
            // backgroundDrawable.
            if (bg != null && bg.keySetIterator().hasNextKey()) {
                cell.backgroundDrawable = BackgroundDrawables.createBackground(bg)
            }
            // The border is parsed even when the style has no border map.
            cell.border = BorderStyleParser.parseBorders(style.getMapOrDefault("border"))

            // Padding arrives in DIP and is stored in whole pixels, truncated. At density 2, a
            // left of 4.3 dp is 8.6 px and becomes 8. Without a padding map, the existing padding
            // values stay.
            style.getMapOrDefault("padding")?.let { p ->
                val left = PixelUtil.toPixelFromDIP(p.getDoubleOrDefault("left")).toInt()
                val top = PixelUtil.toPixelFromDIP(p.getDoubleOrDefault("top")).toInt()
                val right = PixelUtil.toPixelFromDIP(p.getDoubleOrDefault("right")).toInt()
                val bottom = PixelUtil.toPixelFromDIP(p.getDoubleOrDefault("bottom")).toInt()
                cell.paddingLeft = left
                cell.paddingTop = top
                cell.paddingRight = right
                cell.paddingBottom = bottom
            }
            val font = style.getMapOrDefault("font")
            cell.font = TextStyleFactory.fromReadableMap(font)
            cell.setVerticalAlign(style.getStringOrDefault("verticalAlign"))
            cell.setHorizontalAlign(style.getStringOrDefault("horizontalAlign"))
            cell.styleMode = style.getIntOrDefault("textStyle")
            cell.textDirection = style.getIntOrDefault("textDirection")
            cell.isVerticalText = style.getBooleanOrDefault("isVerticalText")

            cell.setThemeColor(ColorParser.parse(style.getStringOrDefault("themeColor")))
        }
    }


    fun parseCell(options: ReadableMap) : CellData {
        val cell = CellData();
        // resolveCellType runs last, after every fill step has set its fields.
        fillPosition(cell, options);
        fillStyle(cell, options);
        fillContent(cell, options);
        fillPreviewContent(cell, options);
        fillSortHeader(cell, options)

        CellViewFactory.resolveCellType(cell)
        return cell
    }
    fun parseBackground (container: JSONObject?) : BackgroundSpec? {
        // Returns null when there is no type key. Any other type, including unknown ones and
        // IntervalColorBackground, gives a spec that carries only that type unless a branch below
        // adds values.
        if (container != null && container.containsKey("type")) {
            val spec = BackgroundSpec.create()
            val type = container.getString("type")
            spec.type = type
            when (type) {
                "IntervalColorBackground" -> {

                }
                "color" -> {
                    spec.value = container.getString("value")
                }
                "image" -> {
                    val v = container.getJSONObject("value")
                    // If value is missing, the spec keeps only its type.
                    if (v != null) {
                        spec.value = v.getString("data")
                        spec.src = v.getString("src")
                        spec.layout = v.getString("layout")
                    }
                }
                "TextureBackground", "PatternBackground" -> {
                    val v = container.getJSONObject("value")
                    if (v != null) {
                        // src wins, and an empty or missing src falls back to the image entry.
                        spec.value = v.getString("src").let {
                            if (TextUtils.isEmpty(it)) {
                                v.getString("image")
                            } else {
                                it
                            }
                        }
                    }
                }
                "gradient" -> {
                    val v = container.getJSONObject("value")
                    if (v != null) {
                        spec.direction = v.getString("direction")
                        spec.beginColor = v.getString("beginColor")
                        spec.endColor = v.getString("endColor")
                    }
                }
            }
            return spec
        }
        return null
    }

    fun findTargetCell(grid: ReportGrid, data: CellData) : CellData? {
        val rows = grid.data

        // An out-of-range row or column returns null and copies nothing.
        val rowData = rows.getOrNull(data.row)
        if (rowData != null) {
            val cellData = rowData.getOrNull(data.col)
            if (cellData != null) {
                // A merged cell with a target sends the copy to that target. A merged cell without
                // a target receives the data itself.
                val targetCell = if (cellData.isMerged && cellData.target != null) {
                    cellData.target
                } else {
                    cellData
                }

                // 将数据同步到目标 cell
                copyCell(targetCell, data)
                return targetCell
            }
        }
        return null
    }




}
