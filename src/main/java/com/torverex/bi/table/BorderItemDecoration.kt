/*
 * Draws a stroked rectangle around each attached child that carries a Border tag, on top of the
 * RecyclerView content. The drawing is clipped so that nothing appears above the lowest sticky
 * header edge reported by the shared StickyHeaderDecoration.
 */
package com.torverex.bi.table

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

import androidx.recyclerview.widget.RecyclerView

import com.torverex.bi.table.bean.Border
import com.torverex.bi.table.header.StickyHeaderDecoration

class BorderItemDecoration(private val headersDecoration: StickyHeaderDecoration) :
        RecyclerView.ItemDecoration() {
    private val borderPaint = Paint().apply {
        style = Paint.Style.STROKE
    }
    private val clipBounds = Rect()

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The border pass is skipped while RecyclerView reports a pre-layout state.
        if (state.isPreLayout()) return
        c.save()
        val maxHeaderBottom = headersDecoration.maxHeaderBottom
        c.getClipBounds(clipBounds)
        // Raises only the clip top to maxHeaderBottom, so borders never paint over the sticky
        // header strip; a smaller value leaves the top as it is.
        clipBounds.top = clipBounds.top.coerceAtLeast(maxHeaderBottom)
        c.clipRect(clipBounds)

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val border = child.getTag(TableItemIds.tableItemId) as? Border

            border?.apply {
                borderPaint.color = color
                borderPaint.strokeWidth = width
                // Reuses clipBounds as the cell rectangle; the clip was already applied, so this
                // does not move it. The right edge is pulled in by one pixel.
                clipBounds.set(child.left, child.top, child.right - 1, child.bottom)
                c.drawRect(clipBounds, borderPaint)
            }
        }
        // Undoes the clip from save(), so later decorations draw unclipped.
        c.restore()
    }

}
