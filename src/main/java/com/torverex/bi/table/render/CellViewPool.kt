/*
 * Keeps one shared RecyclerView pool of cell view holders and can fill it ahead of use, so tables
 * can take holders from it without inflating each one when first shown. The pool caps type 2 at
 * 150 holders, type 0 at 1000 and type 1 at 150. prefillPool builds 75 empty holders as type 2,
 * 500 text holders as type 0 and 75 image holders as type 1, all within those caps. Holders built
 * outside an adapter carry no view type, so each one is stamped through itemTypeField before it is
 * added, because the pool files holders by that type.
 */
package com.torverex.bi.table.render

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torverex.bi.table.TableLayoutIds
import com.torverex.bi.table.holder.EmptyCellHolder
import com.torverex.bi.table.holder.ImageCellHolder
import com.torverex.bi.table.holder.TextCellHolder
import java.lang.reflect.Field

object CellViewPool {

    private val pool = RecyclerView.RecycledViewPool().apply {
        setMaxRecycledViews(2, 150)
        setMaxRecycledViews(0, 1000)
        setMaxRecycledViews(1, 150)
    }

    // ViewHolder's item view type field, which RecyclerView names "mItemViewType"
    val itemTypeField: Field by lazy {
        RecyclerView.ViewHolder::class.java.getDeclaredField("mItemViewType").apply {
            isAccessible = true
        }
    }

    fun clear() {
        pool.clear()
    }

    fun getPool(): RecyclerView.RecycledViewPool {
        return pool
    }

    fun prefillPool(context: Context) {
        val inflater = LayoutInflater.from(context)
        for (i in 0..74) {
            val emptyHolder = EmptyCellHolder(context)
            // Set before putRecycledView, since the pool reads the holder's view type to choose
            // its bucket.
            itemTypeField.set(emptyHolder, 2)
            pool.putRecycledView(emptyHolder)
        }
        for (i in 0..499) {
            // Inflated with a null root, so each holder's view has no parent when it enters the
            // pool.
            val textHolder = TextCellHolder(inflater.inflate(TableLayoutIds.tableRowLayoutId, null) as ViewGroup)
            itemTypeField.set(textHolder, 0)
            pool.putRecycledView(textHolder)
        }
        for (i in 0..74) {
            val imageHolder = ImageCellHolder(inflater.inflate(TableLayoutIds.tableHeaderLayoutId, null) as ViewGroup)
            itemTypeField.set(imageHolder, 1)
            pool.putRecycledView(imageHolder)
        }
    }
}
