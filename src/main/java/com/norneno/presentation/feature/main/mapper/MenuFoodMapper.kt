/*
 * Builds a MenuFood from a food-items response and the current basket in a fixed order: basket
 * items are first reconciled against the response items, then modifiers are mapped onto those
 * items, and finally the items are grouped into the response categories. A null response.items or
 * response.categories throws through the !! calls.
 */
package com.norneno.presentation.feature.main.mapper

import com.norneno.data.dto.foods.MenuFood
import com.norneno.data.ws.response.FoodItemsResponse
import com.norneno.domain.Basket
import com.norneno.domain.managers.menu.MapperCartItemInFood
import com.norneno.domain.managers.menu.MapperModifiersInFood
import com.norneno.domain.managers.menu.ReformatFoodsInCategoriesManager

object MenuFoodMapper {
	fun map(response: FoodItemsResponse, basket: Basket): MenuFood {
		val foodInBasket = MapperCartItemInFood().apply {
			removeNotExistsFoodInBasket(response.items!!, basket.items)
			savingFoods(response.items!!, basket.items)
		}
		MapperModifiersInFood().map(response.items!!, response.modifiers)
		return ReformatFoodsInCategoriesManager().run(response.items!!, response.categories!!)
	}
}
