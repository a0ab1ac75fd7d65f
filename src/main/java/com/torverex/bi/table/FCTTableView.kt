/*
 * A RecyclerView that lays out a cross table through TableLayoutManager, taking row heights and
 * column widths from heightList and widthList. updateCells wraps a GridMetrics in a CellAdapter
 * and points the shared DelegateHeaderAdapter at it, so the sticky-header decoration reads the
 * same data. It then swaps the adapter and sets the span count. When sticky headers are on,
 * dispatchDraw clips away content above the lowest header bottom. Cell views come from the shared
 * CellViewPool.
 */
package com.torverex.bi.table

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import com.torverex.base.widget.ScrollBlockRecyclerView
import com.torverex.base.widget.TableLayoutManager
import com.torverex.bi.table.header.DelegateHeaderAdapter
import com.torverex.bi.table.header.StickyHeaderDecoration
import com.torverex.bi.table.holder.BaseCellHolder
import com.torverex.bi.table.render.CellViewPool
import com.torverex.bi.table.render.GridMetrics

class FCTTableView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ScrollBlockRecyclerView(context, attrs, defStyleAttr) {

    /**
     * 是否支持表头固定
     */
    var supportStickyHeader = false
        set(value) {
            field = value
            // Removing before adding keeps the decoration from being registered twice when the
            // setter is called again with true.
            if (field) {
                removeItemDecoration(headerDecoration)
                //先移除再重新添加，避免重复添加
                addItemDecoration(headerDecoration)
            } else {
                removeItemDecoration(headerDecoration)
            }
        }

    private val layoutManager = TableLayoutManager()

    /**
     * 尺寸设置
     */
    var widthList: List<Int> = emptyList()

    var heightList: List<Int> = emptyList()

    var reactTarget: Int = -1

    /**
     * Starts with no delegate. updateCells later fills it, so the header decoration built from it
     * follows each new adapter.
     */
    private val cellAdapter = DelegateHeaderAdapter<BaseCellHolder>(null)

    val headerDecoration = StickyHeaderDecoration(cellAdapter)

    val colCount: Int
        get() = layoutManager.spanCount

    init {
        //保持交叉表缩放原点在左上角
        pivotX = 0f
        pivotY = 0f
        layoutManager.setSizeProvider(LayoutSizeProvider())
        setLayoutManager(layoutManager)
        addItemDecoration(BorderItemDecoration(headerDecoration))
        setHasFixedSize(true)
        setItemViewCacheSize(50)

        //设置缓存池化
        setRecycledViewPool(CellViewPool.getPool())
    }

    private inner class LayoutSizeProvider : TableLayoutManager.SizeProvider() {
        override fun computeRowHeight(index: Int): Int {
            // heightList and widthList must cover every row and column index before layout runs,
            // or the lookup throws IndexOutOfBoundsException.
            return heightList[index]
        }

        override fun computeColumnWidth(index: Int): Int {
            return widthList[index]
        }
    }

    /**
     * 重置行布局信息，重置后，布局信息将通过
     * @see TableLayoutManager.SizeProvider 重新查询
     */
    fun resetLayout() {
        // Cached row sizes are dropped, so after changing the size lists the next layout queries
        // the provider again.
        layoutManager.clearRows()
    }

    fun updateCells(cellProvider: GridMetrics, reset: Boolean, resetSpan: Boolean) {
        val adapter = CellAdapter(cellProvider, reactTarget)
        cellAdapter.setDelegate(adapter)
        // Header positions cached from the old adapter are cleared before the new one is swapped
        // in.
        headerDecoration.reset()//重置表头装饰信息
        swapAdapter(adapter, reset)
        // The span count is the grid's column count, so colCount reports it after this call.
        layoutManager.setSpanCountAndReset(cellProvider.columnCount, resetSpan)
    }

    private val clipBounds = Rect()

    override fun dispatchDraw(canvas: Canvas) {
        if (!supportStickyHeader) {
            super.dispatchDraw(canvas)
        } else {
            //表头固定时，只绘制表头底部以下的区域
            val maxBottom = headerDecoration.maxHeaderBottom
            //裁剪绘制区域内容
            canvas.getClipBounds(clipBounds)
            // For example, a clip top of 0 and a header bottom of 120 give a clip top of 120.
            // Cells scrolled under the pinned header are then not drawn.
            clipBounds.top = Math.max(clipBounds.top, maxBottom)
            canvas.clipRect(clipBounds)
            super.dispatchDraw(canvas)
        }
    }
}
