/*
 * Lists the drawer items in a RecyclerView, with HEADER entries as view type 0 and every other
 * entry as a clickable row of view type 1. Only one row is shown as activated, the one at the
 * position last passed to setItemChecked. A click on a row reports its MenuTypeItem through
 * listener, and header rows react to no clicks.
 */
package com.norneno.presentation.feature.main.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norneno.R
import com.norneno.data.dto.leftmenu.LeftMenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.main.view.LeftMenuHeaderView
import com.norneno.presentation.feature.main.view.LeftMenuItemView
import com.norneno.uikit.recyclerlist.RecyclerListAdapter

class LeftMenuAdapter : RecyclerListAdapter<LeftMenuItem, LeftMenuAdapter.LeftMenuItemViewHolder>() {

    /**
     * Has to be set before any item row is bound, or the lateinit access throws; MainActivity sets
     * it before attaching the adapter.
     */
    lateinit var listener: (type: MenuTypeItem) -> Unit
    /**
     * Starts at 0, so the first row is highlighted until setItemChecked is called.
     */
    private var selectedItemPosition: Int = 0

    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).type == MenuTypeItem.HEADER) {
            0
        } else {
            1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            HeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.header_left_menu, parent, false)
            )
        } else {
            LeftMenuItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_left_menu, parent, false)
            )
        }
    }

    /**
     * Empty because onBindViewHolder below is overridden directly and binds both holder types
     * itself.
     */
    override fun onBindCustomViewHolder(
        leftMenuItemViewHolder: LeftMenuItemViewHolder,
        position: Int
    ) {
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type check matches the cast below, so a header holder is never cast as an item
        // holder.
        if (getItemViewType(position) == 1) {
            (holder as LeftMenuItemViewHolder).populate(
                item = getItem(position),
                isActivated = selectedItemPosition == position
            )
        } else {
            (holder as HeaderViewHolder).populate(getItem(position))
        }
    }

    inner class LeftMenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val leftMenuView = itemView as LeftMenuItemView

        fun populate(item: LeftMenuItem, isActivated: Boolean) {
            leftMenuView.populate(item)
            leftMenuView.isActivated = isActivated
            // Set again on every bind, so a recycled view reports the type of the item it now
            // shows.
            leftMenuView.setOnClickListener { listener(item.type) }
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val leftMenuHeaderView = itemView as LeftMenuHeaderView

        fun populate(item: LeftMenuItem) {
            leftMenuHeaderView.populate(item)
        }
    }

    /**
     * A full refresh rebinds every row, so the earlier activated row is cleared along with the new
     * one being set.
     */
    fun setItemChecked(activeItemPosition: Int) {
        selectedItemPosition = activeItemPosition
        notifyDataSetChanged()
    }
}
