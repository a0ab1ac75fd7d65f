package com.torverex.bi.table.header

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

interface HeaderAdapter<VH : RecyclerView.ViewHolder> {
    fun createViewHolder(parent: ViewGroup, viewType: Int): VH

    fun bindViewHolder(holder: VH, position: Int)

    /**
     * Returns the header id for the item at the given position.
     */
    fun getHeaderId(position: Int): Int
    /**
     * Callers use this as the exclusive upper bound of positions when stepping down a column.
     */
    fun getItemCount(): Int
    fun getItemViewType(position: Int): Int
}
