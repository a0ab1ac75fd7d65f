/*
 * Holds one process-wide RecycledViewPool of cell view holders, capped per item type on first use
 * and prefilled by ReportCacheInitModule. prefill stamps each new holder with its type before
 * pooling it, because the pool files holders by that type.
 */
package com.torverex.report.module.utils

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.Field

object ViewPoolCache {

    // 通过反射访问 RecyclerView.ViewHolder 的 item 类型字段 mItemViewType
    private val itemTypeField : Field by lazy {
        val field = RecyclerView.ViewHolder::class.java.getDeclaredField("mItemViewType")
        field.isAccessible = true
        field
    }

    /**
     * 真正用来保存所有缓存的地方
     */
    val pool : RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool();

    /**
     * 为 116 种 item 类型设置缓存容量
     */
    init {
        for (i in 0 until 116) {
            if (ChartViewRecycler.isRecyclableType(i)) {
                // Types that ChartViewRecycler marks recyclable get capacity 0, so the pool keeps
                // none of them. The rest may hold up to 1000 each.
                pool.setMaxRecycledViews(i, 0)
            } else {
                pool.setMaxRecycledViews(i, 1000)
            }
        }
    }

    fun clear() {
        pool.clear()
    }

    /**
     * 为类型 0 和 1 各预加载 [count] 个 view holder 放在 pool 里面
     */
    fun prefill (context: Context, count: Int = 500) {
        // 默认预加载基本类型的 cell
        listOf(0, 1).forEach {
            for (i in 0 until count) {
                val holder = CellViewFactory.createViewHolder(context, it)
                itemTypeField.set(holder, it)
                pool.putRecycledView(holder)
            }
        }

    }
}
