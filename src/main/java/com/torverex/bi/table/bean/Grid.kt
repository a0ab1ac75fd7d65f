/*
 * Holds a whole table: a default cell style, cells as rows of Cell lists, frozen row and column
 * counts, and width and height lists.
 */
package com.torverex.bi.table.bean

data class Grid(
    /**
     * 默认单元格样式
     */
    val defaultCellStyle: Style,
    /**
     * 单元格数据
     */
    val data: List<List<Cell>>,
    val frozenRow: Int = 0,//冻结行的数量
    val frozenCol: Int = 0,//冻结列的数量
    val widthList: List<Float> = listOf(),//设置指定列的宽度
    val heightList: List<Float> = listOf(),//设置指定行的高度
    val isRefreshData: Boolean = true
)
