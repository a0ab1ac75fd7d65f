/*
 * Paints sticky header cells over the table's visible columns on each draw pass. HeaderPositioner
 * picks the header rows, and HeaderViewCache supplies bound, measured holders. Each holder is
 * drawn in a frame stacked below the previous header in its column and shifted up when the next
 * header reaches it. Frames and drawn positions from the latest onDraw are kept so findHeaderAt
 * can hit-test them.
 */
package com.torverex.bi.table.header

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.SparseArray

import androidx.recyclerview.widget.RecyclerView

import com.torverex.base.widget.TableLayoutManager
import com.torverex.bi.table.TableItemIds
import com.torverex.bi.table.bean.Border
import com.torverex.bi.table.holder.BaseCellHolder

import kotlin.math.max

/**
 * Draws a stable list of header that persists on top of the RecyclerView.
 */
class StickyHeaderDecoration(adapter: HeaderAdapter<BaseCellHolder>) :
    RecyclerView.ItemDecoration() {

    /**
     * Frame of each drawn header, keyed by adapter position; the Rects are reused across draws and
     * filled by computeHeaderBounds.
     */
    private val headerBounds = SparseArray<Rect>()

    private val borderPaint = Paint().apply {
        style = Paint.Style.STROKE
    }

    private val viewCache = HeaderViewCache(adapter)

    private val positioner = HeaderPositioner(adapter)

    /**
     * Background taken from a merged holder whose header id is 1 and given to merged holders with
     * higher header ids.
     */
    private var savedBackground: Drawable? = null

    private fun drawBorder(c: Canvas, header: BaseCellHolder, pos: Int) {
        val itemView = header.itemView
        val border = itemView.getTag(TableItemIds.tableItemId) as? Border
        if (border != null) {
            borderPaint.color = border.color
            borderPaint.strokeWidth = border.width.toFloat()
            // Unmerged cells, and merged cells with header id 0 or below, get a full rectangle;
            // other merged cells get only left and right edges, leaving top and bottom open.
            if (!header.mergeChildCell || positioner.getHeaderId(pos) <= 0) {
                c.drawRect(
                    itemView.left.toFloat(),
                    itemView.top.toFloat(),
                    itemView.right.toFloat() - 1,
                    itemView.bottom.toFloat(),
                    borderPaint
                )
            } else {
                c.drawLine(
                    itemView.left.toFloat(),
                    itemView.top.toFloat(),
                    itemView.left.toFloat(),
                    itemView.bottom.toFloat(),
                    borderPaint
                )
                c.drawLine(
                    itemView.right.toFloat() - 1,
                    itemView.top.toFloat(),
                    itemView.right.toFloat() - 1,
                    itemView.bottom.toFloat(),
                    borderPaint
                )
            }
        }
    }

    private fun swapHeaderBackground(header: BaseCellHolder, pos: Int) {
        if (header.mergeChildCell) {
            if (positioner.getHeaderId(pos) == 1) {
                savedBackground = header.itemView.background
            } else if (positioner.getHeaderId(pos) > 0) {
                header.itemView.background = savedBackground
            }
        }
    }

    private val headerIndexes: MutableList<Int> = mutableListOf()

    private val visibleHeaders: MutableList<Int> = mutableListOf()

    /**
     * Largest header bottom edge reached in the last onDraw; reset sets it back to 0.
     */
    var maxHeaderBottom = 0
        private set

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.childCount <= 0 || state.itemCount <= 0) return
        val tableLayoutManager = parent.layoutManager as TableLayoutManager
        val columnCount = tableLayoutManager.spanCount
        positioner.setColumnCount(columnCount)
        val firstItemPosition = tableLayoutManager.firstPosition
        val lastItemPosition = tableLayoutManager.lastPosition
        if (firstItemPosition == RecyclerView.NO_POSITION || lastItemPosition == RecyclerView.NO_POSITION) return
        // Row and column of the first visible position: with 5 spans, position 12 is row 2, column
        // 2. Headers are drawn only for columns firstItemCol through lastItemCol.
        var firstItemRow = firstItemPosition / columnCount
        val firstItemCol = firstItemPosition % columnCount
        val lastItemCol = lastItemPosition % columnCount
        var y: Int
        maxHeaderBottom = 0
        headerIndexes.clear()
        visibleHeaders.clear()
        positioner.collectHeaders(firstItemPosition, lastItemPosition, headerIndexes)
        for (col in firstItemCol..lastItemCol) {
            y = 0
            // Each collected row gives the position in this column; y restarts at 0 for each
            // column, so headers stack from the top.
            for (row in headerIndexes) {
                val pos = row * columnCount + col
                visibleHeaders.add(pos)
                val header = viewCache.bindHeader(parent, pos)
                val headerFrame = headerBounds.get(pos) ?: Rect().apply { headerBounds.put(pos, this) }
                // The first visible row's cell in this column supplies the left edge; the !!
                // assumes that cell has a laid-out view.
                val firstItemView =
                    tableLayoutManager.findViewByPosition((firstItemRow * columnCount + col))!!
                positioner.computeHeaderBounds(headerFrame, parent, firstItemView, header.itemView, y, pos)
                canvas.save()
                // Clipping starts at y, the bottom of the previous header, so a header that has
                // been shifted up is hidden where it would cover the header above.
                canvas.clipRect(headerFrame.left, y, headerFrame.right, headerFrame.bottom)
                canvas.translate(headerFrame.left.toFloat(), headerFrame.top.toFloat())
                swapHeaderBackground(header, pos)
                header.itemView.draw(canvas)
                drawBorder(canvas, header, pos)
                canvas.restore()
                y = headerFrame.bottom
                maxHeaderBottom = max(maxHeaderBottom, y)
            }
        }
    }

    fun findHeaderAt(
        parent: RecyclerView, x: Float, y: Float,
        outHeaderBounds: Rect
    ): BaseCellHolder? {
        // Only positions drawn in the last onDraw are checked, in draw order, and the first frame
        // that contains the point wins.
        for (pos in visibleHeaders) {
            val headerFrame = headerBounds.get(pos)
            if (headerFrame!!.contains(x.toInt(), y.toInt())) {
                outHeaderBounds.set(headerFrame)
                return viewCache.bindHeader(parent, pos)
            }
        }
        return null
    }

    fun reset() {
        maxHeaderBottom = 0
        viewCache.recycleAll()
    }
}
