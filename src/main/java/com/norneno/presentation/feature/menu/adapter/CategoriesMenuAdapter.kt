/*
 * Expandable list adapter whose parent rows are CategoryFood and whose child rows are Food, built
 * on ExpandableRecyclerAdapter. Parent rows inflate list_item_parent and child rows inflate
 * list_item_child, and the root views of these layouts must be FoodCategoryItemView and
 * FoodItemView, or the holder casts throw. Every food row gets the adapter's single
 * FoodItemView.Listener. Each category row is drawn with its current expansion state, and toggling
 * it animates its arrow.
 */
package com.norneno.presentation.feature.menu.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norneno.R
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.presentation.base.view.expandablerecyclerview.ExpandableRecyclerAdapter
import com.norneno.presentation.base.view.expandablerecyclerview.ParentViewHolder
import com.norneno.presentation.feature.menu.view.FoodCategoryItemView
import com.norneno.presentation.feature.menu.view.FoodItemView

class CategoriesMenuAdapter(categories: MutableList<CategoryFood>, private val listener: FoodItemView.Listener)
	: ExpandableRecyclerAdapter<CategoryFood, Food, CategoriesMenuAdapter.CategoriesViewHolder>(categories) {

	override fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int): CategoriesViewHolder = CategoriesViewHolder(
			LayoutInflater.from(parentViewGroup.context).inflate(R.layout.list_item_parent, parentViewGroup, false)
	)

	override fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): FoodsViewHolder = FoodsViewHolder(
			LayoutInflater.from(childViewGroup.context).inflate(R.layout.list_item_child, childViewGroup, false)
	)

	override fun onBindParentViewHolder(parentViewHolder: CategoriesViewHolder, parent: CategoryFood) {
		parentViewHolder.populate(parent)
	}

	/**
	 * The base adapter hands over a plain ViewHolder; the cast holds because
	 * onCreateChildViewHolder only ever builds FoodsViewHolder.
	 */
	override fun onBindChildViewHolder(childViewHolder: RecyclerView.ViewHolder, child: Food) {
		(childViewHolder as FoodsViewHolder).populate(child)
	}

	/**
	 * Inner, so that each food row can reach the adapter's listener.
	 */
	inner class FoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		private val foodItemView = itemView as FoodItemView

		fun populate(item: Food) = foodItemView.populate(item, listener)
	}

	inner class CategoriesViewHolder(itemView: View) : ParentViewHolder<CategoryFood, Food>(itemView) {

		private val categoryItemView = itemView as FoodCategoryItemView

		fun populate(categoryFood: CategoryFood) = categoryItemView.populate(categoryFood, isExpanded)

		/**
		 * Passes isExpanded as the base holder reports it when the toggle happens, so the arrow
		 * direction follows that state.
		 */
		override fun onExpansionToggled() = categoryItemView.startAnimationArrow(isExpanded)
	}
}
