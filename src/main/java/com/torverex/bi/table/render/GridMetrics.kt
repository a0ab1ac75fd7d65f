/*
 * Maps cells to flat positions and back, and gives each cell's width and height, for whatever part
 * of the grid is shown.
 */
package com.torverex.bi.table.render

import com.torverex.bi.table.bean.Cell

interface GridMetrics {

    val columnCount: Int

    val cellCount: Int

    fun getCellWidth(cell: Cell): Float?

    fun indexOf(cell: Cell): Int

    fun getCell(index: Int): Cell?

    fun getCellHeight(cell: Cell): Float?

}
