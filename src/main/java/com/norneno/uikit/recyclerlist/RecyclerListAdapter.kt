package com.norneno.uikit.recyclerlist

import android.support.v7.widget.RecyclerView

/**
 * Keeps the list it is given (no copy), so a caller that changes that list in place and calls
 * notifyDataSetChanged sees its change. addItems and clear replace the list instead.
 */
abstract class RecyclerListAdapter<T, VH : RecyclerView.ViewHolder>(items: List<T>? = null) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data: List<T> = items ?: ArrayList()
        private set

    fun getItem(position: Int): T = data[position]

    override fun getItemCount(): Int = data.size

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindCustomViewHolder(holder as VH, position)
    }

    abstract fun onBindCustomViewHolder(holder: VH, position: Int)

    fun addItems(items: Collection<T>) {
        data = data + items
        notifyDataSetChanged()
    }

    fun clear() {
        data = ArrayList()
        notifyDataSetChanged()
    }
}
