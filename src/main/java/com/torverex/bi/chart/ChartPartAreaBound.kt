/*
 * Parses a JSON description of a scrollable chart region into its visible rectangle, content size
 * and current scroll offset. All fields are read and derived once in init, so instances do not
 * change afterwards. The derived edges answer hit tests, and the maximum offsets answer which
 * scroll directions remain.
 */
package com.torverex.bi.chart

import org.json.JSONObject

class ChartPartAreaBound(boundJSON: JSONObject) {

    private val x: Float
    private val y: Float

    private val width: Float
    private val height: Float

    private val contentWidth: Float
    private val contentHeight: Float

    private val contentOffsetX: Float
    private val contentOffsetY: Float

    private val top: Float
    private val bottom: Float

    private val left: Float
    private val right: Float

    private val maxOffsetX: Float
    private val maxOffsetY: Float

    /**
     * getDouble and getJSONObject throw JSONException when a key is missing or not numeric, so
     * every key read here is required.
     */
    init {

        // 当前可视区域坐标和宽高
        x = boundJSON.getDouble("x").toFloat()
        y = boundJSON.getDouble("y").toFloat()
        width = boundJSON.getDouble("width").toFloat()
        height = boundJSON.getDouble("height").toFloat()

        // 内容宽高
        val sizeJSON = boundJSON.getJSONObject("contentSize")
        contentWidth = sizeJSON.getDouble("width").toFloat()
        contentHeight = sizeJSON.getDouble("height").toFloat()

        // 内容偏移量
        val contentOffsetJSON = boundJSON.getJSONObject("contentOffset")
        contentOffsetX = contentOffsetJSON.getDouble("x").toFloat()
        contentOffsetY = contentOffsetJSON.getDouble("y").toFloat()

        // 可视区域的上下左右边界
        top = y
        bottom = top + height
        left = x
        right = left + width

        // x, y 最大偏移量
        maxOffsetX = contentWidth - width
        // For example, a content height of 800 in a visible height of 300 gives maxOffsetY 500.
        // canScrollDown stays true while the offset is below 500. When the content is smaller than
        // the view, the value is negative and no non-negative offset can scroll further.
        maxOffsetY = contentHeight - height
    }

    val canScrollUp: Boolean
        get() = 0 < contentOffsetY

    val canScrollDown: Boolean
        get() = contentOffsetY < maxOffsetY

    val canScrollLeft: Boolean
        get() = 0 < contentOffsetX

    val canScrollRight: Boolean
        get() = contentOffsetX < maxOffsetX

    fun containsPoint(x: Float, y: Float): Boolean {
        // Closed ranges include the edges, so a point exactly on right or bottom counts as inside.
        return x in left..right && y in top..bottom
    }

    override fun toString(): String {
        return "ChartPartAreaBound {\n" +
                "   top: ${top},\n" +
                "   left: ${left},\n" +
                "   bottom: ${bottom},\n" +
                "   right: ${right},\n" +
                "   width: ${width},\n" +
                "   height: ${height},\n" +
                "   contentWidth: ${contentWidth},\n" +
                "   contentHeight: ${contentHeight},\n" +
                "}\n"
    }
}
