/*
 * Flat list of CategoryFood rows drawn with list_item_parent. The rows do not expand; clicking a
 * row invokes the optional listener with that row's category.
 */
package com.norneno.presentation.feature.menu.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norneno.R
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.presentation.feature.menu.view.FoodCategoryItemView
import com.norneno.uikit.recyclerlist.RecyclerListAdapter

class ParentCategoriesMenuAdapter(categories: MutableList<CategoryFood>,
								  val listener: ((item: CategoryFood) -> Unit)?) : RecyclerListAdapter<CategoryFood, ParentCategoriesMenuAdapter.CategoriesFoodsViewHolder>(categories) {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return CategoriesFoodsViewHolder(
				LayoutInflater.from(parent.context).inflate(R.layout.list_item_parent, parent, false)
		)
	}

	override fun onBindCustomViewHolder(holder: CategoriesFoodsViewHolder, position: Int) {
		holder.populate(getItem(position))
	}

	inner class CategoriesFoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		private val categoryItemView = itemView as FoodCategoryItemView

		fun populate(item: CategoryFood) {
			categoryItemView.populate(item)
			// The click listener is replaced on every bind, so a recycled row reports its current
			// category; with a null listener, taps do nothing.
			categoryItemView.setOnClickListener { listener?.invoke(item) }
		}
	}
}
