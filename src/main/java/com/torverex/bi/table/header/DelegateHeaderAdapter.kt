/*
 * Forwards each HeaderAdapter call to a delegate that setDelegate can swap at any time; while no
 * delegate is set, the queries return fixed fallbacks and binding does nothing.
 */
package com.torverex.bi.table.header

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class DelegateHeaderAdapter<VH : RecyclerView.ViewHolder>(private var delegate: HeaderAdapter<VH>?) :
    HeaderAdapter<VH> {
    override fun createViewHolder(parent: ViewGroup, viewType: Int): VH {
        return delegate!!.createViewHolder(parent, viewType)
    }

    override fun bindViewHolder(holder: VH, position: Int) {
        delegate?.bindViewHolder(holder, position)
    }

    override fun getHeaderId(position: Int): Int {
        // With no delegate, the header id is -1, the view type is 2 and the item count is 0.
        return delegate?.getHeaderId(position) ?: -1
    }

    override fun getItemViewType(position: Int): Int {
        return delegate?.getItemViewType(position) ?: 2
    }

    override fun getItemCount(): Int {
        return delegate?.getItemCount() ?: 0
    }

    fun setDelegate(delegate: HeaderAdapter<VH>?) {
        this.delegate = delegate
    }
}
