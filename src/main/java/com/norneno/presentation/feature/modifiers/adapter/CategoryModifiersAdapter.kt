/*
 * Lists modifier categories, one row per category, where each row is a HeaderModifierView showing
 * the category name above its own nested list of modifiers. onCreateViewHolder inflates the header
 * layout. On bind, the holder first sets the row height from the modifier count and then passes
 * the category and the shared listener to the view.
 */
package com.norneno.presentation.feature.modifiers.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norneno.R
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.presentation.feature.modifiers.view.AbsModifierView
import com.norneno.presentation.feature.modifiers.view.HeaderModifierView
import com.norneno.uikit.recyclerlist.RecyclerListAdapter

class CategoryModifiersAdapter(categoryList: List<CategoryModifiers>,
                               private val listener: AbsModifierView.Listener) :
        RecyclerListAdapter<CategoryModifiers, CategoryModifiersAdapter.HeaderViewHolder>(categoryList) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.header_modifier, parent, false)
        return HeaderViewHolder(view)
    }

    override fun onBindCustomViewHolder(holder: HeaderViewHolder, position: Int) {
        holder.populate(getItem(position))
    }

    inner class HeaderViewHolder(
            itemView: View
    ): RecyclerView.ViewHolder(itemView) {

        /**
         * The cast requires the root of header_modifier to be a HeaderModifierView; any other root
         * throws ClassCastException when the holder is created.
         */
        private val headerView: HeaderModifierView = itemView as HeaderModifierView

        fun populate(categoryModifiers: CategoryModifiers) {
            updateHeightItemCategory(categoryModifiers)
            headerView.populate(categoryModifiers, listener)
        }

        /**
         * The row gets a fixed height that has room for the header and every modifier row.
         */
        private fun updateHeightItemCategory(categoryModifiers: CategoryModifiers) {
            val resources = headerView.resources
            // For example, 48 px items with 3 modifiers give 144 px, and a 56 px header makes 200
            // px in all. The !! throws if the category's modifier list is null.
            val heightItems = resources.getDimensionPixelSize(R.dimen.modifiers_item) * categoryModifiers.modifiers!!.size
            val heightAll = heightItems + resources.getDimensionPixelSize(R.dimen.modifiers_header)
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightAll)
            headerView.layoutParams = layoutParams
        }
    }
}
