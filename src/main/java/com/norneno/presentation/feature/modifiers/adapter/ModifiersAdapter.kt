/*
 * Shows the modifiers of one category as a list whose row layout depends on the category's select
 * type. getItemViewType maps the select type to 0, 1 or 2, and onCreateViewHolder turns that
 * number into a layout. Each holder binds its AbsModifierView with the category, the modifier and
 * the listener, then gives the view a callback that redraws rows after a change.
 */
package com.norneno.presentation.feature.modifiers.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norneno.R
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.foods.SelectType
import com.norneno.presentation.feature.modifiers.view.AbsModifierView
import com.norneno.presentation.feature.modifiers.view.ModifierItemView
import com.norneno.uikit.recyclerlist.RecyclerListAdapter

class ModifiersAdapter(private val categoryModifiers: CategoryModifiers,
                       private val listener: AbsModifierView.Listener) :
        RecyclerListAdapter<Modifier, RecyclerView.ViewHolder>(categoryModifiers.modifiers) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The cases must match the values returned by getItemViewType. Any other view type gets no
        // holder and is an error.
        val layoutId: Int = when(viewType) {
            0 -> R.layout.list_one_all_item_modifiers
            1 -> R.layout.list_one_item_modifiers
            2 -> R.layout.list_item_modifiers
            else -> throw IllegalArgumentException("viewType = $viewType not support!")
        }
        val view = LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false)
        return ModifierViewHolder(view)
    }

    override fun onBindCustomViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val modifierViewHolder = holder as ModifierViewHolder
        val modifier = getItem(position)
        modifierViewHolder.populate(modifier)
    }

    // View type follows the category's select type, used to pick the item layout
    override fun getItemViewType(position: Int): Int {
        // Every position gets the same type because only the category is read. The when has no
        // else branch, so a new SelectType value needs a case here and a layout in
        // onCreateViewHolder.
        return when(categoryModifiers.selectType) {
            SelectType.ALL_ONE -> 0
            SelectType.ONE_ONE -> 1
            SelectType.ALL_UNLIMITED, SelectType.ONE_UNLIMITED -> 2
        }
    }

    inner class ModifierViewHolder(
            itemView: View
    ): RecyclerView.ViewHolder(itemView) {

        /**
         * All three item layouts must have an AbsModifierView as root, or this cast throws.
         */
        private val modifierView: AbsModifierView = itemView as AbsModifierView

        fun populate(item: Modifier) {
            // notifyListener is assigned after populate, so during populate the view still holds
            // the callback from its previous bind, or null.
            modifierView.populate(categoryModifiers, item, listener)
            if (modifierView is ModifierItemView) {
                // adapterPosition is read when the callback runs, not at bind time, so it refers
                // to the row's current place. Only a ModifierItemView redraws its own row; any
                // other view redraws the whole list.
                modifierView.notifyListener = { notifyItemChanged(adapterPosition) }
            } else {
                modifierView.notifyListener = { notifyDataSetChanged() }
            }
        }
    }

}
