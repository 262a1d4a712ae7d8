package com.norneno.domain

import com.norneno.domain.MenuFixture.addUnit
import com.norneno.presentation.feature.menu.manager.UniqueParametersManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test

/**
 * One basket item per food parameter: added, replaced and removed as the menu screens do.
 */
class BasketTest {

    @Test
    fun addReplaceAndRemoveByParameter() {
        val foods = MenuFixture.foods()
        val basket = Basket()
        val pizza = foods.getValue("Маргарита")

        basket.addFoodItem(addUnit(pizza, "Сырный"))
        val first = basket.items.single()
        assertEquals("Маргарита (25 см)", first.food.name)
        assertEquals(101, first.foodParameterId)

        // The menu hands the food over again: the item of that parameter is replaced.
        basket.addFoodItem(addUnit(pizza, "Томатный"))
        assertNotSame(first, basket.items.single())
        assertEquals(2, basket.items.single().count)

        // Another parameter of the same food is an item of its own; removing by food takes only
        // the item of its chosen parameter.
        pizza.chosenParameters = 2
        pizza.uniqueParameters.clear()
        basket.addFoodItem(addUnit(pizza, "Сырный"))
        assertEquals(listOf("Маргарита (25 см)", "Маргарита (35 см)"), basket.items.map { it.food.name })
        basket.removeItem(pizza)
        assertEquals(listOf(101), basket.items.map { it.foodParameterId })

        // A food of one parameter keeps its name; its last unit taken away removes its item.
        val lemonade = addUnit(foods.getValue("Лимонад"))
        basket.addFoodItem(lemonade)
        assertEquals("Лимонад", basket.items[1].food.name)
        UniqueParametersManager.decParameter(lemonade)
        basket.addFoodItem(lemonade)
        assertEquals(listOf(101), basket.items.map { it.foodParameterId })
    }
}
