/*
 * Describes one table cell: its text, optional style, row and column position, merge spans and
 * size, with target able to point at another Cell.
 */
package com.torverex.bi.table.bean

import com.alibaba.fastjson.annotation.JSONField

data class Cell(
    /**
     * 文本
     */
    val text: String,
    /**
     * 样式
     */
    @JSONField(name = "style") var style: Style?,
    /**
     * 所在行
     */
    val row: Int,
    /**
     * 所在列
     */
    val col: Int,
    /**
     * 合并占据行数
     */
    val rowSpan: Int,
    /**
     * 合并占据列数
     */
    val colSpan: Int,
    /**
     * 当前cell所属的cell，
     */
    var target: Cell?,
    /**
     * 单元格是否存在合并
     */
    val layer: Int = 0,
    /**
     * 单元格宽
     */
    var width: Float = 0F,
    /**
     * 单元格高
     */
    var height: Float = 0F,

    val isColShouldMergeChildCell: Boolean = false,
    /**
     * 单元格类型
     */
    val type: Int
) {

    /**
     * Only the text is returned, so a list of cells with texts a and b prints as [a, b] instead of
     * every field.
     */
    override fun toString(): String {
        return text
    }
}
