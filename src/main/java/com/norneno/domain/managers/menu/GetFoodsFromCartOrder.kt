package com.norneno.domain.managers.menu

import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.history.CartOrder
import com.norneno.data.dto.history.CartOrderItem
import com.norneno.data.ws.response.FoodItemsResponse

object GetFoodsFromCartOrder {

    /**
     * Метод производит генерацию Food элементов меню из базовых CartOrder
     */
    fun getFoodsFromCartOrder(cartOrder: CartOrder, response: FoodItemsResponse): List<Food> {
        // Menu items whose parameter matches no cart item are skipped, so the result can be
        // shorter than the cart, or empty.
        val foodsFromCartOrder = arrayListOf<Food>()
        cartOrder.items.forEach { cartOrderItem ->
            val food = cartOrderItem.getFoodFromCartOrderItem(response)
            food?.let {
                foodsFromCartOrder.add(it)
            }
        }
        if (foodsFromCartOrder.isNotEmpty()) {
            // Categories are only read when something matched, so a null list with an empty result
            // does not throw.
            foodsFromCartOrder.settingsInPrice(response.categories!!)
        }
        return foodsFromCartOrder
    }

    /**
     * The returned Food is the menu object from the response itself, changed in place.
     */
    private fun CartOrderItem.getFoodFromCartOrderItem(foodItemsFromMenu: FoodItemsResponse): Food? =
        foodItemsFromMenu.items!!.firstNotNullOfOrNull { food ->
            // Ищем тот элемент, под который повторяем заказ, где совпадает ID
            food.parameters?.forEachIndexed { index, parameter ->
                if (parameter.parameterId == this.id) {
                    // Если такой элемент меню был найден, тогда сетим в него необходимый parameter из позиции заказа
                    food.setChosenParameters(index)
                    // Зачищаем массив от возможных запоненных элементов
                    food.uniqueParameters.clear()
                    // По количеству заказа добавляем выбранный параметр в список uniqueParameters одного Food
                    repeat(this.count) {
                        // A count of 3 adds the same chosen parameter three times; zero or
                        // negative adds nothing.
                        food.uniqueParameters.add(food.chosenParameter)
                    }
                    // Передаем в новую сущность необходимые модефикаторы с категориями
                    setModifiersFromCartOrder(this.modifiers, foodItemsFromMenu.modifiers!!, food)
                    // Returns from the outer search at the first matching parameter, so the first
                    // menu food holding that parameter id wins.
                    return@firstNotNullOfOrNull food
                }
            }
            return@firstNotNullOfOrNull null
        }

    /**
     * Метод обеспечивает первоначальное заполнение ChosenParameter
     */
    private fun setModifiersFromCartOrder(
        modifiersFromOrder: List<Modifier>?,
        categoryModifiers: List<CategoryModifiers>,
        food: Food,
    ) {
        if (modifiersFromOrder != null) {
            // Every category must have non-null modifiers. Category modifiers absent from the
            // order keep their current count.
            categoryModifiers.map { it.modifiers!! }.flatten().forEach { modifier ->
                setCountInModifier(modifiersFromOrder, modifier)
            }
            // The response's own category list is assigned, so foods filled by one call share it
            // and its counts.
            food.chosenParameter.categoryModifiers = categoryModifiers
        }
    }

    /**
     * Переносит количество из модификатора заказа в модификатор категории с тем же ID
     */
    private fun setCountInModifier(modifiersFromOrder: List<Modifier>, itemModifierFromCategory: Modifier) {
        // If the order repeats an id, the first entry's count is used.
        modifiersFromOrder.firstOrNull { modifier ->
            modifier.id == itemModifierFromCategory.id
        }?.let { itemModifierFromPosition ->
            itemModifierFromCategory.count = itemModifierFromPosition.count
        }
    }

    /**
     * Переносит в Food признаки inPrice и inDiscount из его категории
     */
    private fun MutableList<Food>.settingsInPrice(categories: List<CategoryFood>) {
        // Foods whose category is not found keep their previous inPrice and inDiscount.
        this.forEach { food ->
            categories.firstOrNull { category ->
                category.id == food.categoryId
            }?.let {
                food.inPrice = it.isInPrice
                food.inDiscount = it.isInDiscounts
            }
        }
    }
}
