/*
 * Lays out four FCTTableView children as a frozen-pane grid: top-left frozen corner, frozen rows,
 * frozen columns and the scrolling body. When a Grid is loaded, onGridLoaded splits its column
 * widths and row heights at frozenCol and frozenRow, and gives each table a GridWindow with its
 * counts and offsets. A pinch zoom scales all four tables together, and onMeasure and onLayout
 * size them in unscaled units while placing them at scaled offsets. Taps go through the gesture
 * detector to the cell holder under the finger, with sticky headers handled separately.
 */
package com.torverex.bi.table

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup

import com.facebook.react.uimanager.PixelUtil
import com.torverex.base.remeasure.LayoutRequester
import com.torverex.base.util.ScrollSynchronizer
import com.torverex.bi.table.bean.Grid
import com.torverex.bi.table.holder.BaseCellHolder
import com.torverex.bi.table.holder.EmptyCellHolder
import com.torverex.bi.table.render.GridWindow
import com.torverex.bi.table.render.GridLoadTask

class TableContainerView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr), GridLoadTask.OnGridLoadedListener {
    private val topLeftTable: FCTTableView
    private val bottomLeftTable: FCTTableView
    private val topRightTable: FCTTableView
    private val bottomRightTable: FCTTableView

    private val tables: List<FCTTableView>

    // 冻结区域大小
    private var frozenWidth: Int = 0
    private var frozenHeight: Int = 0

    /**
     * True only while onLayout runs; during that time requestLayout is dropped, so laying out the
     * children cannot queue another pass.
     */
    private var layoutSuspended: Boolean = false

    /**
     * When set, pinch zoom is off and the parent may still intercept touches; taps are still
     * detected.
     */
    private var blocked = false

    /**
     * Scratch rectangle, filled by findHeaderAt in handleTap and by getDrawingRect in draw.
     */
    private val visibleRect = Rect()
    private var scale = 1.0f
    private val scaleDetector: ScaleGestureDetector
    private val gestureDetector: GestureDetector

    private var layoutListener: LayoutRequester? = LayoutRequester(this)

    init {

        inflate(context, TableLayoutIds.tableFooterLayoutId, this)
        setBackgroundColor(Color.TRANSPARENT)

        // The inflated layout must supply FCTTableView children in exactly this order, or the
        // casts throw.
        topLeftTable = getChildAt(0) as FCTTableView
        bottomLeftTable = getChildAt(1) as FCTTableView
        topRightTable = getChildAt(2) as FCTTableView
        bottomRightTable = getChildAt(3) as FCTTableView

        tables = listOf(
          topLeftTable,
          bottomLeftTable,
          topRightTable,
          bottomRightTable
        )
        scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {

            private var startSpan = 0f
            private var startScale = 1.0f

            override fun onScale(detector: ScaleGestureDetector): Boolean {
                if (startSpan != 0f) {
                    // Scale is measured against the span and scale at gesture start. For example,
                    // startScale 1.0 with the span growing from 200 to 300 gives 1.5.
                    val newScale = (detector.currentSpan / startSpan) * startScale
                    // Values outside 0.25 to 4.0 are ignored, leaving the current scale unchanged.
                    if (newScale < 0.25f || newScale > 4.0f) {
                        return true
                    }
                    setScaleAll(newScale)
                }
                return false
            }

            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                startSpan = detector.currentSpan
                startScale = scale
                // Keeps the parent from stealing the pinch and stops nested scrolling on every
                // table until onScaleEnd turns it back on.
                this@TableContainerView.parent?.requestDisallowInterceptTouchEvent(true)
                bottomLeftTable.isNestedScrollingEnabled = false
                topLeftTable.isNestedScrollingEnabled = false
                bottomRightTable.isNestedScrollingEnabled = false
                topRightTable.isNestedScrollingEnabled = false
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {
                startSpan = 0f
                startScale = this@TableContainerView.scale
                bottomLeftTable.isNestedScrollingEnabled = true
                topLeftTable.isNestedScrollingEnabled = true
                bottomRightTable.isNestedScrollingEnabled = true
                topRightTable.isNestedScrollingEnabled = true
            }
        })
        if (Build.VERSION.SDK_INT >= 19) {
            // Turns off double-tap-and-drag zoom on API 19 and later, so only two-finger pinches
            // change the scale.
            scaleDetector.isQuickScaleEnabled = false
        }
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                handleTap(e)
                return true
            }
        })
        // The four tables are passed to a ScrollSynchronizer; the instance is not kept in a field.
        ScrollSynchronizer(topLeftTable, bottomLeftTable, topRightTable, bottomRightTable)
    }

    private fun suspendLayout() {
        if (!layoutSuspended) {
            layoutSuspended = true
        }
    }

    private fun resumeLayout() {
        if (layoutSuspended) {
            layoutSuspended = false
        }
    }

    override fun forceLayout() {
        super.forceLayout()
        // Every forced layout also notifies the LayoutRequester.
        layoutListener?.request()
    }

    override fun requestLayout() {
        if (layoutSuspended) {
            return
        }
        // Outside onLayout, requests go to the normal view path and also to the LayoutRequester.
        super.requestLayout()
        layoutListener?.request()
    }

    fun resetScale(){
        setScaleAll(1.0f)
    }

    /**
     * Applies one scale to all four tables, so they stay the same size as each other, then
     * relayouts because onMeasure and onLayout depend on scale.
     */
    private fun setScaleAll(value: Float) {
        scale = value
        tables.forEach { table ->
            table.scaleX = value
            table.scaleY = value
        }
        requestLayout()
    }

    /**
     * A null grid only triggers requestLayout.
     */
    override fun onGridLoaded(grid: Grid?) {

        grid?.apply {
            // Counts come from the grid's own lists before they are shadowed. For example, 10
            // heights with frozenRow 2 gives the top tables 2 rows and the bottom tables 8.
            val rows = heightList.size - frozenRow
            val columns = widthList.size - frozenCol
            // From here on, widthList and heightList mean the pixel lists, not the grid's dp
            // lists.
            val widthList = widthList.map { PixelUtil.toPixelFromDIP(it.toFloat()).toInt() }
            val heightList = heightList.map { PixelUtil.toPixelFromDIP(it.toFloat()).toInt() }

            topLeftTable.widthList = widthList.take(frozenCol)
            bottomLeftTable.widthList = widthList.take(frozenCol)
            frozenWidth = widthList.take(frozenCol).sum()
            topLeftTable.heightList = heightList.take(frozenRow)
            topRightTable.heightList = heightList.take(frozenRow)
            frozenHeight = heightList.take(frozenRow).sum()
            topRightTable.widthList = widthList.drop(frozenCol)
            bottomRightTable.widthList = widthList.drop(frozenCol)
            bottomLeftTable.heightList = heightList.drop(frozenRow)
            bottomRightTable.heightList = heightList.drop(frozenRow)

            var needLayout = false
            // On refreshed data, all four tables are reset only if a column count no longer
            // matches its new frozen or scrolling share.
            if (isRefreshData) {
                needLayout =
                    topLeftTable.colCount != frozenCol || bottomLeftTable.colCount != frozenCol ||
                        topRightTable.colCount != columns || bottomRightTable.colCount != columns
                if (needLayout) {
                    topLeftTable.resetLayout()
                    bottomLeftTable.resetLayout()
                    topRightTable.resetLayout()
                    bottomRightTable.resetLayout()
                }
            }

            // Each table gets its row and column count plus the row and column offset where its
            // window starts in the full grid.
            configureTable(topLeftTable, isRefreshData, this, frozenRow, frozenCol, 0, 0)
            configureTable(bottomLeftTable, isRefreshData, this, rows, frozenCol, frozenRow, 0)
            configureTable(topRightTable, isRefreshData, this, frozenRow, columns, 0, frozenCol)
            configureTable(
                bottomRightTable,
                isRefreshData,
                this,
                rows,
                columns,
                frozenRow,
                frozenCol
            )
        }

        requestLayout()
    }

    private fun configureTable(
        table: FCTTableView,
        freshData: Boolean,
        grid: Grid,
        rowCount: Int,
        columnCount: Int,
        rowOffset: Int,
        colOffset: Int
    ) {
        // Each table is tagged with this container's view id before its cells are replaced.
        table.reactTarget = id
        table.updateCells(
            GridWindow(
                grid,
                rowCount,
                columnCount,
                rowOffset,
                colOffset
            ), false, freshData
        )
    }

    /**
     * Edges are inclusive, and x and y must be in the same space as the view's bounds.
     */
    private fun containsPoint(view: View, x: Float, y: Float):Boolean = x >= view.left && x <= view.right && y >= view.top && y <= view.bottom
    private fun makeExactSpec(size: Int): Int  = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)

    /**
     * Horizontal scrollability is decided by the scrolling body table alone.
     */
    override fun canScrollHorizontally(direction: Int): Boolean =
            bottomRightTable.canScrollHorizontally(direction)

    fun clearAdapters() {
        tables.forEach { it.adapter = null }
    }

    fun setBlock(blocked : Boolean){
        this.blocked = blocked
        arrayOf(topLeftTable,bottomLeftTable,topRightTable,bottomRightTable).forEach {
            it.setBlock(this.blocked)
        }
    }

    /**
     * Children are measured in unscaled units, so scaling them back up fills the container. For
     * example, width 1080, scale 2 and frozenWidth 200 give rightWidth 540 - 200 = 340, and 2 ×
     * (200 + 340) = 1080.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        val frozenWidth = frozenWidth
        val frozenHeight = frozenHeight

        val rightWidth = (width / scale - frozenWidth).toInt()
        val bottomHeight = (height / scale - frozenHeight).toInt()

        measureChild(
            topLeftTable, makeExactSpec(frozenWidth), makeExactSpec(frozenHeight)
        )
        measureChild(bottomLeftTable, makeExactSpec(frozenWidth), makeExactSpec(bottomHeight))
        measureChild(topRightTable, makeExactSpec(rightWidth), makeExactSpec(frozenHeight))
        measureChild(bottomRightTable, makeExactSpec(rightWidth), makeExactSpec(bottomHeight))

        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        suspendLayout()
        val width = measuredWidth
        val height = measuredHeight

        val frozenWidth = frozenWidth
        val frozenHeight = frozenHeight

        // Offsets are multiplied by scale while sizes stay unscaled, matching onMeasure, so scaled
        // neighbours meet without gaps.
        val scaledFrozenHeight = (frozenHeight * scale).toInt()
        val scaledFrozenWidth = (frozenWidth * scale).toInt()

        val rightWidth = (width / scale - frozenWidth).toInt()
        val bottomHeight = (height / scale - frozenHeight).toInt()

        layoutChild(topLeftTable, 0, 0, frozenWidth, frozenHeight)
        layoutChild(bottomLeftTable, 0, scaledFrozenHeight, frozenWidth, bottomHeight)
        layoutChild(topRightTable, scaledFrozenWidth, 0, rightWidth, frozenHeight)

        layoutChild(
            bottomRightTable, scaledFrozenWidth, scaledFrozenHeight, rightWidth, bottomHeight
        )

        resumeLayout()
        // Layout is complete, so any request queued on the LayoutRequester during this pass is
        // cancelled.
        layoutListener?.cancel()
    }

    private fun layoutChild(view: View, left: Int, top: Int, width: Int, height: Int) {
        view.layout(left, top, left + width, top + height)
    }

    /**
     * Turns container coordinates into a table's unscaled space: divide by scale, then subtract
     * that quadrant's frozen offset. For example, x 600 at scale 2 in topRightTable with
     * frozenWidth 200 gives 300 - 200 = 100.
     */
    private fun toLocalPoint(
        view: FCTTableView,
        event: MotionEvent
    ): Pair<Float, Float> {
        var x = 0f
        var y = 0f

        if (view == topRightTable) {
            x = frozenWidth.toFloat()
        } else if (view == bottomLeftTable) {
            y = frozenHeight.toFloat()
        } else if (view == bottomRightTable) {
            x = frozenWidth.toFloat()
            y = frozenHeight.toFloat()
        }

        val localX = event.x / scale - x
        val localY = event.y / scale - y

        return Pair(localX, localY)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Consumes every event that reaches the container itself, so later events in the gesture
        // keep arriving.
        return true
    }

    /**
     * Both detectors see every event before the children do; when blocked, only tap detection
     * runs.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!blocked) {
            scaleDetector.onTouchEvent(ev)
        }
        gestureDetector.onTouchEvent(ev)
        // While not blocked, each new touch stops the parent from intercepting.
        if (!blocked && ev.actionMasked == MotionEvent.ACTION_DOWN) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Tables are checked in list order, and the first non-placeholder cell containing the point
     * receives the tap; the return ends handleTap entirely, not just the lambda.
     */
    private fun handleTap(event: MotionEvent) {

        tables.forEach { table ->
            val (x,y) = toLocalPoint(table,event)
            (0 until table.childCount).forEach { i->
                val child = table.getChildAt(i)
                val viewHolder = table.getChildViewHolder(child)
                if ((viewHolder is BaseCellHolder)&&(viewHolder !is EmptyCellHolder)){
                    if (containsPoint(child, x, y)) {

                        // A point below maxHeaderBottom goes to the cell with coordinates relative
                        // to that cell.
                        if (y > table.headerDecoration.maxHeaderBottom) {
                            viewHolder.onTouch(x - child.left, y - child.top, event.rawX, event.rawY)
                        } else {
                            // Otherwise the tap lands on the sticky header area. A copy of the
                            // event is shifted by the header's rectangle, scaled back to container
                            // space, and converted again before reaching the holder findHeaderAt
                            // returns; the copy is recycled even when no header is found.
                            val stickEvent = MotionEvent.obtain(event)
                            table.headerDecoration.findHeaderAt(table,x,y,visibleRect)?.let { viewHolder ->
                                stickEvent.offsetLocation(-visibleRect.left * scale,-visibleRect.top * scale)
                                val (localX, localY) = toLocalPoint(table, stickEvent)
                                viewHolder.onTouch(localX, localY, stickEvent.rawX, stickEvent.rawY)
                            }
                            stickEvent.recycle()
                        }
                        return
                    }
                }
            }
        }
    }

    override fun draw(canvas: Canvas) {
        // Clips to this view's drawing rect, so tables enlarged by scaleX and scaleY do not paint
        // outside the container.
        getDrawingRect(visibleRect)
        canvas.clipRect(visibleRect)
        super.draw(canvas)
    }

    /**
     * Only the two lower tables take the sticky-header setting.
     */
    fun setStickyHeader(stickyHeader: Boolean) {
        bottomLeftTable.supportStickyHeader = stickyHeader
        bottomRightTable.supportStickyHeader = stickyHeader
    }

}
