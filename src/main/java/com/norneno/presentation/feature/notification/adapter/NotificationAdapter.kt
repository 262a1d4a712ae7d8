/*
 * Binds Notification items to rows inflated from list_item_notification. The root of that layout
 * must be a NotificationItemView, or the cast in ViewHolder fails.
 */
package com.norneno.presentation.feature.notification.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norneno.R
import com.norneno.data.dto.Notification
import com.norneno.presentation.feature.notification.view.NotificationItemView
import com.norneno.uikit.recyclerlist.RecyclerListAdapter

class NotificationAdapter : RecyclerListAdapter<Notification, NotificationAdapter.ViewHolder>() {

    override fun onBindCustomViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.populate(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_notification, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Throws ClassCastException if the layout root is any other view type.
         */
        private val notificationView: NotificationItemView = view as NotificationItemView

        fun populate(item: Notification) = notificationView.populate(item)
    }
}
