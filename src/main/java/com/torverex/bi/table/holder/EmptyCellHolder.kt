package com.torverex.bi.table.holder

import android.content.Context
import com.torverex.bi.table.bean.Cell

/**
 * Placeholder holder. bindCell skips super, so mergeChildCell always stays false.
 */
class EmptyCellHolder(context: Context) : BaseCellHolder(androidx.legacy.widget.Space(context)) {
    override fun bindCell(position: Int, cell: Cell) {
        // An empty cell has nothing to bind.
    }
}
