/*
 * Supplies bound header holders keyed by adapter position. A cached holder is returned as it is;
 * otherwise one is taken from the shared CellViewPool or created, then bound, cached and sized to
 * its table cell. recycleAll hands every cached holder back to the pool and empties the cache, so
 * the next bindHeader binds again.
 */
package com.torverex.bi.table.header

import android.util.SparseArray
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.torverex.base.widget.TableLayoutManager
import com.torverex.bi.table.holder.BaseCellHolder
import com.torverex.bi.table.render.CellViewPool

class HeaderViewCache(private val adapter: HeaderAdapter<BaseCellHolder>) {
    private val viewCache = SparseArray<BaseCellHolder>()
    fun bindHeader(parent: RecyclerView, pos: Int): BaseCellHolder {
        // A cache hit skips binding and measuring, so a holder keeps the data and size it had when
        // first cached until recycleAll runs.
        var header = viewCache.get(pos)
        if (header != null) return header
        val itemType = adapter.getItemViewType(pos)
        header = CellViewPool.getPool().getRecycledView(itemType) as? BaseCellHolder
        if (header == null) {
            header = adapter.createViewHolder(parent, itemType)
            // Records the view type of a newly created holder in CellViewPool.itemTypeField.
            CellViewPool.itemTypeField[header] = itemType
        }
        adapter.bindViewHolder(header!!, pos)
        viewCache.put(pos, header)

        // Measure and lay out the header to the size of its cell so it can be drawn.
        val headerView = header.itemView
        val tableParent = parent.layoutManager as TableLayoutManager
        val sizeProvider = tableParent.sizeProvider
        // The position splits into column and row by span count; for example, with 4 spans,
        // position 9 is column 1, row 2.
        val columnWidth = sizeProvider.computeColumnWidth((pos % tableParent.spanCount))
        val rowHeight = sizeProvider.computeRowHeight((pos / tableParent.spanCount))
        val widthSpec = View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.EXACTLY)
        headerView.measure(widthSpec, heightSpec)
        headerView.layout(0, 0, headerView.measuredWidth, headerView.measuredHeight)
        return header
    }

    fun recycleAll() {
        for (i in 0 until viewCache.size()) {
            CellViewPool.getPool().putRecycledView(viewCache.valueAt(i))
        }
        viewCache.clear()
    }
}
