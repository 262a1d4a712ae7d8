/*
 * An adapter for order history. It inflates each row as a HistoryOrderItemView and binds an Order
 * to it. A click on a row calls the shared listener with that row's order, so the listener must be
 * assigned before any row can be clicked.
 */
package com.norneno.presentation.feature.history.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norneno.R
import com.norneno.data.dto.history.Order
import com.norneno.presentation.feature.history.view.HistoryOrderItemView
import com.norneno.uikit.recyclerlist.RecyclerListAdapter

class HistoryOrderAdapter : RecyclerListAdapter<Order, HistoryOrderAdapter.OrderHolder>() {

    /**
     * This is lateinit, so calling it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: (Order) -> Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_history_order, parent, false)
        return OrderHolder(view)
    }

    override fun onBindCustomViewHolder(holder: OrderHolder, position: Int) {
        val item = getItem(position)
        holder.populate(item)
    }

    inner class OrderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The cast fails if the root of the row layout is not a HistoryOrderItemView.
         */
        private val orderItemView = itemView as HistoryOrderItemView

        fun populate(order: Order) {
            orderItemView.populate(order)
            // The click listener is set again on every bind, so a recycled holder always reports
            // the order it currently shows.
            orderItemView.setOnClickListener { listener(order) }
        }
    }
}
