package com.norneno.domain.managers.menu

import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.history.CartOrder
import com.norneno.data.dto.history.CartOrderItem
import com.norneno.data.ws.network.NetworkUtility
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
            // A further line of a parameter already found (its units took other modifiers) adds its
            // units to that food.
            val found = foodsFromCartOrder.firstOrNull { it.chosenParameter.parameterId == cartOrderItem.id }
            val food = cartOrderItem.getFoodFromCartOrderItem(response, found, foodsFromCartOrder)
            if (food != null && found == null) {
                foodsFromCartOrder.add(food)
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
     * The returned Food is the menu object from the response itself, changed in place; another
     * parameter of a food already in the result gets a copy of it.
     */
    private fun CartOrderItem.getFoodFromCartOrderItem(foodItemsFromMenu: FoodItemsResponse, found: Food?, taken: List<Food>): Food? =
        foodItemsFromMenu.items!!.firstNotNullOfOrNull { menuFood ->
            // Ищем тот элемент, под который повторяем заказ, где совпадает ID
            menuFood.parameters?.forEachIndexed { index, parameter ->
                if (parameter.parameterId == this.id) {
                    val food = found ?: if (menuFood in taken) copy(menuFood) else menuFood
                    if (found == null) {
                        // Если такой элемент меню был найден, тогда сетим в него необходимый parameter из позиции заказа
                        food.chosenParameters = index
                        // Зачищаем массив от возможных запоненных элементов
                        food.uniqueParameters.clear()
                    }
                    // Передаем в новую сущность необходимые модефикаторы с категориями
                    setModifiersFromCartOrder(this.modifiers, foodItemsFromMenu.modifiers!!, food)
                    // По количеству заказа добавляем выбранный параметр в список uniqueParameters одного Food
                    repeat(this.count) {
                        // A count of 3 adds three copies of the chosen parameter; zero or negative
                        // adds nothing.
                        food.uniqueParameters.add(food.chosenParameter.clone())
                    }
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
        // Each line starts from copies of the parameter's own groups with nothing chosen, so counts
        // of another line or food don't carry over.
        MapperModifiersInFood().map(listOf(food), categoryModifiers)
        if (modifiersFromOrder != null) {
            // Every category must have non-null modifiers.
            food.chosenParameter.categoryModifiers!!.map { it.modifiers!! }.flatten().forEach { modifier ->
                setCountInModifier(modifiersFromOrder, modifier)
            }
        }
    }

    private fun copy(food: Food): Food = NetworkUtility.defaultGson.let { it.fromJson(it.toJson(food), Food::class.java) }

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
