/*
 * Parses a Grid from a JSON string with Gson on a background thread, then prepares it before
 * delivering it to the listener on the main thread. Preparation first fills each cell's style from
 * the grid's default style, then points every cell covered by a span at the cell that spans it.
 * Only the first string passed to execute is read.
 */
package com.torverex.bi.table.render

import android.os.AsyncTask
import com.torverex.bi.table.bean.Cell
import com.torverex.bi.table.bean.Grid
import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * Loads a Grid off the main thread. The listener gets null when the result is null or a JsonParseException is
 * caught.
 */
class GridLoadTask(private val onDataLoaded: OnGridLoadedListener)
    : AsyncTask<String, Void, Grid>() {

    override fun doInBackground(vararg params: String): Grid? {
        val parser = Gson()

        try {
            val grid = parser.fromJson(params[0], Grid::class.java)
            return if (grid == null) {
                null
            } else {
                prepareGrid(grid)
                grid
            }
        } catch (e: JsonParseException) {
            e.printStackTrace()
        }

        return null
    }

    override fun onPostExecute(grid: Grid?) {
        onDataLoaded.onGridLoaded(grid)
    }

    private fun mergeDefaultStyles(grid: Grid) {
        for (row in grid.data) {
            for (cell in row) {
                if (cell.style == null) {
                    // A copy of the default, with its own padding, since the merge converts it in place.
                    cell.style = grid.defaultCellStyle.copy(padding = grid.defaultCellStyle.padding?.copy())
                }
                // Runs for cells that already had a style too, filling their blank fields from the
                // default. Each Style must pass through here once, because a second merge would
                // scale the pixel values again.
                cell.style!!.mergeStyle(grid.defaultCellStyle)
            }
        }
    }

    /**
     * Cells are visited in row-major order, so where span areas overlap, the later cell's write is
     * the one kept.
     */
    private fun linkSpanTargets(grid: Grid) {
        for (row in grid.data) {
            for (cell in row) {
                linkSpannedCells(cell, grid)
            }
        }
    }

    private fun prepareGrid(grid: Grid) {
        mergeDefaultStyles(grid)
        linkSpanTargets(grid)
    }

    private fun linkSpannedCells(spanCell: Cell, grid: Grid) {
        // Example: a cell at row 2, col 3 with rowSpan 2 and colSpan 1 sets target on (2,3) and
        // (3,3). A cell with both spans 1 targets itself.
        for (row in spanCell.row until spanCell.row + spanCell.rowSpan) {
            for (col in spanCell.col until spanCell.col + spanCell.colSpan) {
                grid.data[row][col].target = spanCell
            }
        }
    }


    /**
     * Called from onPostExecute, so it runs on the main thread with either the prepared grid or
     * null.
     */
    interface OnGridLoadedListener {
        fun onGridLoaded(grid: Grid?)
    }
}
