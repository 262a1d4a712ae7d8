/*
 * Flat RecyclerView adapter over a mutable Food list that reuses list_item_child and FoodItemView
 * from the expandable categories adapter, so food rows look and behave the same in both lists.
 * RecyclerListAdapter supplies getItem, and each bind forwards the item and the single listener to
 * the view.
 */
package com.norneno.presentation.feature.menu.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norneno.R
import com.norneno.data.dto.foods.Food
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.uikit.recyclerlist.RecyclerListAdapter

class FoodMenuAdapter(foods: MutableList<Food>, private val listener: FoodItemView.Listener)
	: RecyclerListAdapter<Food, FoodMenuAdapter.FoodMenuViewHolder>(foods) {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = FoodMenuViewHolder(
			LayoutInflater.from(parent.context).inflate(R.layout.list_item_child, parent, false)
	)

	override fun onBindCustomViewHolder(holder: FoodMenuViewHolder, position: Int) {
		holder.populate(getItem(position))
	}

	inner class FoodMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		/**
		 * Throws ClassCastException if the inflated layout root is not a FoodItemView.
		 */
		private val foodItemView = itemView as FoodItemView

		fun populate(item: Food) = foodItemView.populate(item, listener)
	}
}
