/*
 * Base view holder for table cells: binding records whether the cell's column merges child cells,
 * and clicks go to JavaScript as "onCellClicked" events. Each event carries the cell's col and
 * row, the coordinates and a type code, and is addressed to the view tag given through
 * setReactTag.
 */
package com.torverex.bi.table.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.torverex.bi.table.bean.Cell

abstract class BaseCellHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var reactTag = 0
    var mergeChildCell = false
        private set

    fun emitCellClick(type: Int, x: Float, y: Float) {
        // Both casts throw ClassCastException unless the view's context is a ReactContext and
        // itemView.tag already holds the bound Cell; reactTag stays 0 until setReactTag is called.
        val reactContext = itemView.context as ReactContext
        val map = Arguments.createMap()
        val cell = itemView.tag as Cell
        map.putInt("col", cell.col)
        map.putInt("row", cell.row)
        map.putDouble("x", x.toDouble())
        map.putDouble("y", y.toDouble())
        //0 - text 1 - icon 2 - image 3 - image load fail
        map.putInt("type", type)

        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(reactTag, "onCellClicked", map)
    }

    open fun bindCell(position: Int, cell: Cell) {
        mergeChildCell = cell.isColShouldMergeChildCell
    }

    open fun onTouch(x: Float, y: Float, localX: Float, localY: Float) {}

    fun setReactTag(reactTag: Int){
        this.reactTag = reactTag
    }
}
