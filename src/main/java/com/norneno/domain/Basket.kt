package com.norneno.domain

import com.norneno.data.dto.CartItem
import com.norneno.data.dto.foods.Food

/**
 * One cart item per food parameter. The list is handed to adapters once, so it is only ever
 * changed in place.
 */
class Basket {

    val items: MutableList<CartItem> = ArrayList()

    val isEmpty: Boolean
        get() = items.isEmpty()

    fun clear() {
        items.clear()
    }

    /**
     * Adds the food's chosen parameter or replaces its item; an empty uniqueParameters list removes
     * it. From the basket screen the existing item keeps its price and discount flags and only its
     * units change.
     */
    fun addFoodItem(food: Food, isFromBasket: Boolean = false) {
        val parameterId = food.chosenParameter.parameterId
        val index = items.indexOfFirst { it.foodParameterId == parameterId }

        if (food.uniqueParameters.isEmpty()) {
            if (index >= 0) items.removeAt(index)
            return
        }

        if (index < 0) {
            items.add(CartItem(food))
        } else if (isFromBasket) {
            val units = items[index].food.uniqueParameters
            val newUnits = food.uniqueParameters.toList()
            units.clear()
            units.addAll(newUnits)
        } else {
            items[index] = CartItem(food)
        }
    }

    fun removeItem(food: Food) {
        val parameterId = food.chosenParameter.parameterId
        items.removeAll { it.foodParameterId == parameterId }
    }

    fun removeItem(cartItem: CartItem) {
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            if (iterator.next() === cartItem) {
                iterator.remove()
                return
            }
        }
    }
}
