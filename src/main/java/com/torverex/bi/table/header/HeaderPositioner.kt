package com.torverex.bi.table.header

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.torverex.base.widget.TableLayoutManager

import kotlin.math.min

/**
 * Calculates the rows and bounds of sticky headers.
 */
class HeaderPositioner internal constructor(private val adapter: HeaderAdapter<*>) {
    /**
     * Step between vertically adjacent positions. It must equal the layout's span count before
     * collecting or positioning.
     */
    private var columnCount = 1

    /**
     * Adds the rows of the following positions while their header id keeps increasing,
     * up to [toPosition].
     */
    private fun addHeadersAfter(
        fromPosition: Int, toPosition: Int,
        result: MutableList<Int>
    ) {
        var currHeaderId = adapter.getHeaderId(fromPosition)
        var pos = fromPosition
        // With ids 1, 2, 3, 1 down a column, the rows holding 1 and 2 are added. The row holding 3
        // is not, since the id after it does not increase.
        while (pos + columnCount <= toPosition) {
            val nextHeaderId = adapter.getHeaderId(pos + columnCount)
            if (nextHeaderId <= currHeaderId) break
            currHeaderId = nextHeaderId
            result.add(pos / columnCount)
            pos += columnCount
        }
    }

    /**
     * Walks up the column to the position with the given header id; returns [pos] if none is found.
     */
    private fun findHeaderRow(pos: Int, headerId: Int): Int {
        var row = pos
        // Steps up by whole rows, so the walk stays in the column of pos.
        while (row >= 0) {
            if (adapter.getHeaderId(row) == headerId) {
                return row
            }
            row -= columnCount
        }
        return pos
    }

    /**
     * Returns the view of the first following position in the column whose header id is not
     * greater than the one at [pos], or null if nothing is found.
     */
    private fun findHeaderView(recyclerView: RecyclerView, pos: Int): View? {
        val firstChildPos = pos + columnCount
        val tableLayoutManager = recyclerView.layoutManager as TableLayoutManager
        val lastItemPosition = tableLayoutManager.lastPosition
        val headerId = adapter.getHeaderId(pos)
        val nextPos = firstChildPos
        // The range is empty when the next row lies past the last laid-out position, which yields
        // null.
        for (p in nextPos..lastItemPosition step columnCount) {
            if (adapter.getHeaderId(p) <= headerId) {
                return tableLayoutManager.findViewByPosition(p)
            }
        }
        return null
    }

    /**
     * Gets the header id for the given adapter position.
     */
    fun getHeaderId(pos: Int): Int {
        return adapter.getHeaderId(pos)
    }

    fun collectHeaders(fromPosition: Int, toPosition: Int, result: MutableList<Int>) {
        var i = fromPosition
        val count = adapter.getItemCount()

        // Add the position of all startup headers to the result
        var headerId = adapter.getHeaderId(i)
        var startupHeader = 0
        // Adds one row per header level, from 0 up to the id at fromPosition, each found by
        // walking up the column.
        while (startupHeader <= headerId) {
            result.add(findHeaderRow(i, startupHeader) / columnCount)
            i += columnCount
            // Stops at the end of the data.
            if (i >= count) {
                break
            }
            headerId = adapter.getHeaderId(i)
            // The same id as the level just added means no deeper header follows.
            if (headerId == startupHeader) {
                return
            }
            startupHeader++
            if (headerId <= startupHeader) {
                // Once the ids no longer rise past the current level, the rising chain below is
                // added up to toPosition and collecting ends.
                addHeadersAfter(i, toPosition, result)
                break
            }
        }
    }

    fun computeHeaderBounds(
        bounds: Rect, parent: RecyclerView, firstItemView: View, headerView: View, y: Int,
        pos: Int
    ) {
        // Places the header at y with its measured size, aligned to the column's left edge.
        bounds[firstItemView.left, y, firstItemView.left + headerView.width] = y + headerView.height
        // Skipped for the last row, which has no following header.
        if (pos + columnCount < adapter.getItemCount()) {
            // How much the next header is overlapping the current Header.
            val nextHeader = findHeaderView(parent, pos)
            // Only ever moves up. A next header with top 80 against a bottom of 100 shifts this
            // one 20 px up.
            if (nextHeader != null) bounds.offset(0, min(nextHeader.top - bounds.bottom, 0))
        }
    }

    /**
     * Sets the column count used to step from one row to the next.
     *
     * @param count The maximum number of columns in any given row of the RecyclerView.
     */
    fun setColumnCount(count: Int) {
        columnCount = count
    }
}
