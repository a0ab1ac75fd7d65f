/*
 * Feeds cells from a GridMetrics into a RecyclerView and also answers sticky-header ids for them.
 * Each adapter position maps to one Cell, and its spans and type decide whether a placeholder,
 * image or text holder is built. At bind time the cell's dp sizes become pixels, are written back
 * onto the cell, and go with the spans into TableLayoutManager layout params on the item view.
 */
package com.torverex.bi.table

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.facebook.react.uimanager.PixelUtil
import com.torverex.base.widget.TableLayoutManager
import com.torverex.bi.table.bean.Cell
import com.torverex.bi.table.header.HeaderAdapter
import com.torverex.bi.table.holder.BaseCellHolder
import com.torverex.bi.table.holder.EmptyCellHolder
import com.torverex.bi.table.holder.ImageCellHolder
import com.torverex.bi.table.holder.TextCellHolder
import com.torverex.bi.table.render.GridMetrics

/**
 * 利用缓存的布局绘制表格
 */
internal class CellAdapter(private val cellProvider: GridMetrics,private val rootId : Int) :
        RecyclerView.Adapter<BaseCellHolder>(), HeaderAdapter<BaseCellHolder> {

    /**
     * Position-to-layer lookup that getHeaderId checks first; a missing entry reads as -1.
     */
    private val layerByPosition = SparseIntArray()

    /**
     * Returns the stored layer when it is 0 or above; otherwise it returns the cell's own layer,
     * or -1 when there is no cell at that position.
     */
    override fun getHeaderId(decorPosition: Int): Int {
        val layer = layerByPosition[decorPosition, -1]
        if (layer >= 0) {
            return layer
        }
        val position = decorPosition
        return getCell(position)?.layer ?: -1
    }

    /**
     * Read from cellProvider on first use and kept after that, so the item count does not follow
     * later changes to the provider.
     */
    private val cellCount by lazy {
        cellProvider.cellCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCellHolder {
        return buildHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: BaseCellHolder, position: Int) {
        bindHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return cellCount
    }

    /**
     * The position doubles as the item id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // The !! throws when the provider has no cell for the position, so every position below
        // itemCount needs one.
        val cell = (getCell(position))!!
        // A zero colSpan or zero rowSpan makes a placeholder whatever the type. For example,
        // colSpan 2 with rowSpan 0 gives VIEW_TYPE_PLACEHOLDER; otherwise type 1 means image and
        // anything else means text.
        return if (cell.colSpan == 0 || cell.rowSpan == 0) {
            VIEW_TYPE_PLACEHOLDER
        } else if (cell.type == 1){
           VIEW_TYPE_IMAGE
        }else VIEW_TYPE_TEXT
    }

    private fun bindHolder(holder: BaseCellHolder, position: Int) {
        // The holder gets rootId before the cell is bound.
        holder.setReactTag(rootId)
        val cell = getCell(position)
        cell?.apply {
            // Sizes arrive from cellProvider in dp and are converted to whole pixels; a null size
            // is stored on the cell as 0.
            val width = cellProvider.getCellWidth(this)?.let { PixelUtil.toPixelFromDIP(it.toFloat()).toInt() }
            val height = cellProvider.getCellHeight(this)?.let { PixelUtil.toPixelFromDIP(it.toFloat()).toInt() }
            this.width = width?.toFloat() ?: 0f
            this.height = height?.toFloat() ?: 0f

            val params = TableLayoutManager.TableLayoutParams()
            params.setColumnSpan(colSpan)
            params.setRowSpan(rowSpan)
            // A zero colSpan marks the cell as full span, and its layout position becomes the
            // provider index of its target cell, if it has one.
            params.isFullSpan = colSpan == 0
            if (params.isFullSpan) {
                cell.target?.let {
                    params.position = cellProvider.indexOf(it)
                }
            }
            holder.itemView.apply {
                layoutParams = params
                // The cell itself is kept as the view tag.
                tag = cell
            }
            holder.bindCell(position, cell)
        }
    }

    private fun buildHolder(parent: ViewGroup, viewType: Int): BaseCellHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(parent.context)
        val holder: BaseCellHolder
        holder = when (viewType) {
            VIEW_TYPE_PLACEHOLDER -> EmptyCellHolder(context)
            VIEW_TYPE_IMAGE ->{
                // Image cells inflate tableHeaderLayoutId and text cells inflate tableRowLayoutId,
                // both without attaching to parent.
                val view = inflater.inflate(TableLayoutIds.tableHeaderLayoutId, parent, false) as ViewGroup
                ImageCellHolder(view)
            }
            else -> {
                val view = inflater.inflate(TableLayoutIds.tableRowLayoutId, parent, false) as ViewGroup
                TextCellHolder(view)
            }
        }
        return holder
    }

    private fun getCell(position: Int): Cell? {
        return cellProvider.getCell(position)
    }

    /**
     * View type codes that getItemViewType returns and buildHolder switches on.
     */
    companion object {
        private const val VIEW_TYPE_TEXT = 0
        private const val VIEW_TYPE_IMAGE = 1
        private const val VIEW_TYPE_PLACEHOLDER = 2
    }
}
