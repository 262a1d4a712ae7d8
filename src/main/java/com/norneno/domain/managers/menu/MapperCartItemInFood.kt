package com.norneno.domain.managers.menu

import com.norneno.data.dto.CartItem
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food

/**
 * Keeps the menu foods and the basket in step: basket items of parameters the menu no longer has
 * are dropped, and each food shows the units the basket holds for it.
 */
class MapperCartItemInFood {

    fun removeNotExistsFoodInBasket(foods: List<Food>, items: MutableList<CartItem>) {
        val parameterIds = foods.flatMap { it.parameters.orEmpty() }.map { it.parameterId }.toSet()
        items.removeAll { it.foodParameterId !in parameterIds }
    }

    /**
     * A food with a basket item gets that item's units, and its parameter is chosen; the item of
     * the chosen parameter wins when the basket holds several parameters of one food. Any other
     * food is left with no units.
     */
    fun savingFoods(foods: List<Food>, items: List<CartItem>) {
        for (food in foods) {
            val parameters = food.parameters.orEmpty()
            val chosenId = parameters.getOrNull(food.chosenParameters)?.parameterId
            val item = items.firstOrNull { it.foodParameterId == chosenId }
                    ?: items.firstOrNull { item -> parameters.any { it.parameterId == item.foodParameterId } }

            food.uniqueParameters.clear()
            if (item != null) {
                food.chosenParameters = parameters.indexOfFirst { it.parameterId == item.foodParameterId }
                food.uniqueParameters.addAll(item.uniqueParameters)
            }
        }
    }

    fun savingCategories(categories: List<CategoryFood>, items: List<CartItem>) {
        for (category in categories) {
            category.foods?.let { savingFoods(it, items) }
            category.subCategories?.let { savingCategories(it, items) }
        }
    }
}
