/*
 * Binds Sale items from the given list to rows inflated from list_item_sale. The layout root must
 * be a SalesItemView for the cast in ViewHolder.
 */
package com.norneno.presentation.feature.sale.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norneno.R
import com.norneno.data.dto.Sale
import com.norneno.presentation.feature.sale.view.SalesItemView
import com.norneno.uikit.recyclerlist.RecyclerListAdapter

class SalesAdapter(sales: ArrayList<Sale>) : RecyclerListAdapter<Sale, SalesAdapter.ViewHolder>(sales) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_sale, parent, false)
        return ViewHolder(view)
    }

    override fun onBindCustomViewHolder(holder: ViewHolder, position: Int) {
        // populate also restores the row's expanded or collapsed state from the Sale, so recycled
        // rows match their item.
        holder.populate(getItem(position))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val salesItemView: SalesItemView = view as SalesItemView

        fun populate(item: Sale) = salesItemView.populate(item)
    }
}
