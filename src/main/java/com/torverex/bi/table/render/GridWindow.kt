/*
 * Shows a rectangular slice of a Grid, starting at rowOffset and colOffset, as a flat row-major
 * list of rowCount × columnCount positions. indexOf and getCell convert between grid coordinates
 * and slice positions. Sizes come from the grid's widthList and heightList, summed over a cell's
 * span.
 */
package com.torverex.bi.table.render

import com.torverex.bi.table.bean.Cell
import com.torverex.bi.table.bean.Grid

class GridWindow(
        val grid: Grid,
        rowCount: Int,
        columnCount: Int,
        rowOffset: Int,
        colOffset: Int
) : GridMetrics {

    val rowCount: Int

    private val rowOffset: Int

    private val colOffset: Int

    override val columnCount: Int

    override var cellCount: Int
        private set

    init {
        this.rowCount = rowCount
        this.rowOffset = rowOffset
        this.colOffset = colOffset
        this.columnCount = columnCount
        // Example: 3 rows by 4 columns gives 12 positions.
        this.cellCount = rowCount * columnCount
    }

    override fun getCellWidth(cell: Cell): Float? {
        // Adding colOffset back to getColIndex yields cell.col, the cell's absolute column.
        // Example: col 5 with colSpan 2 sums widthList[5] and widthList[6].
        val origin = colOffset + getColIndex(cell)
        var totalWidth = 0.0f
        if (cell.colSpan == 1) {
            return grid.widthList[origin].toFloat()
        }
        for (i in 0 until cell.colSpan) {
            totalWidth += grid.widthList[origin + i].toFloat()
        }

        return totalWidth
    }

    override fun indexOf(cell: Cell): Int {
        // Example: rowOffset 10, colOffset 1, columnCount 4 and a cell at (12,3) give (2)*4 + 3 -
        // 1 = 10.
        return (cell.row - rowOffset) * columnCount + cell.col - colOffset
    }

    override fun getCell(index: Int): Cell? {
        val row = index / columnCount
        val col = index % columnCount
        val rowIndex = row + rowOffset
        val colIndex = col + colOffset
        // Inverse of indexOf: index 10 gives slice row 2, col 2, which is grid (12,3). Positions
        // beyond the grid's data return null instead of throwing.
        return grid.data.getOrNull(rowIndex)?.getOrNull(colIndex);
    }

    override fun getCellHeight(cell: Cell): Float? {
        // Works like getCellWidth: rowSpan rows are summed from the cell's absolute row in
        // heightList.
        val rowIndex = rowOffset + getRowIndex(cell)

        var totalHeight: Float = 0.0f
        if (cell.rowSpan == 1) {
            return grid.heightList[rowIndex].toFloat()
        }
        for (i in 0 until cell.rowSpan) {
            totalHeight += grid.heightList[rowIndex + i].toFloat()
        }
        return totalHeight
    }

    fun getColIndex(cell: Cell) = cell.col - colOffset

    fun getRowIndex(cell: Cell) = cell.row - rowOffset
}
