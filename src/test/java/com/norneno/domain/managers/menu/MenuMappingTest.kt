/*
 * Checks what MenuFoodMapper makes of the fixture's menu response for the screens. Each test
 * builds a fresh response from MenuFixture and runs MenuFoodMapper.map with a Basket. It then
 * reads either the returned category tree or the response's own items, which the mapping changes
 * in place. The first test also writes the first top category through an ObjectOutputStream, which
 * throws if anything reachable from it cannot be serialized.
 */
package com.norneno.domain.managers.menu

import com.google.gson.Gson
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.domain.Basket
import com.norneno.domain.MenuFixture
import com.norneno.domain.MenuFixture.addUnit
import com.norneno.presentation.feature.main.mapper.MenuFoodMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

/**
 * The menu answer as MenuFoodMapper maps it for the screens.
 */
class MenuMappingTest {

    /**
     * A null category list reads as empty, so a missing sub-category list compares equal to an
     * empty one.
     */
    private fun names(categories: List<CategoryFood>?) = categories.orEmpty().map { it.name }

    @Test
    fun categoriesTreeInServerOrderWithoutEmptyCategories() {
        val response = MenuFixture.response()
        // A category with nothing in it, and one whose only sub-category is empty.
        response.data!!.categoryFoods = response.categories!! + Gson().fromJson("""[{"id": 40, "name": "Пустая"},
            {"id": 41, "name": "Соусы"}, {"id": 42, "parent_id": 41, "name": "Острые"}]""", Array<CategoryFood>::class.java)
        // Categories 40, 41 and 42 were added with no foods, so the tree returned here must leave
        // them out.
        val top = MenuFoodMapper.map(response, Basket()).categories!!
        // Top categories keep the server's order. Пустая is dropped because it has nothing in it,
        // and Соусы is dropped because its only sub-category, Острые, is empty too.
        assertEquals(listOf("Пицца", "Роллы", "Напитки"), names(top))
        assertEquals(listOf("Классические", "Фирменные"), names(top[0].subCategories))
        // The foods of a sub-category are read from childList here.
        assertEquals(listOf("Маргарита", "Пепперони"), top[0].subCategories!![0].childList.map { it.name })
        // Foods take the price and discount flags of their own category.
        val baked = top[1].subCategories!![1].foods!!.single()
        val drink = top[2].subCategories!![0].foods!![0]
        // The roll and the drink each carry the price and discount flags of their own category.
        // The roll is in price but not in discount, and the drink is in neither.
        assertEquals(listOf(true, false, false, false), listOf(baked.isInPrice, baked.isInDiscount, drink.isInPrice, drink.isInDiscount))
        // A category goes to its sub-menu screen as an intent extra.
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(top[0])
    }

    @Test
    fun modifierGroupsPerParameterAreIndependentCopies() {
        val response = MenuFixture.response()
        // The result is ignored. Only the modifier groups that map attaches to each food's
        // parameters are checked.
        MenuFoodMapper.map(response, Basket())
        val foods = response.items!!.associateBy { it.name }
        // Looks up a food by name and lists the group names on one of its parameters, by index.
        val groups = { name: String, parameter: Int -> foods.getValue(name).parameters!![parameter].categoryModifiers!!.map { it.name } }
        assertEquals(listOf("Соус к пицце", "Добавки"), groups("Маргарита", 2))
        assertEquals(listOf("К роллам"), groups("Калифорния", 1))
        // Лимонад has no modifier groups on parameter 0, so it gets an empty list rather than
        // null, which is why the !! in groups holds.
        assertEquals(emptyList<String>(), groups("Лимонад", 0))
        assertEquals(listOf(true, false), listOf(foods.getValue("Маргарита").isRequiredModifiers, foods.getValue("Четыре сыра").isRequiredModifiers))

        // Counts chosen on one unit stay on it.
        val pizza = addUnit(addUnit(foods.getValue("Маргарита"), "Бекон"))
        // Reads the count of Бекон in the second group of a parameter's modifiers.
        val bacon = { groups: List<CategoryModifiers>? -> groups!![1].modifiers!!.single { it.name == "Бекон" }.count }
        // Only the first unit has Бекон at 1. The second unit, the food's chosen parameter, its
        // parameter 1, Пепперони's chosen parameter and the response's shared modifier list all
        // stay at 0. So every parameter holds its own copies of the groups.
        assertEquals(listOf(1, 0, 0, 0, 0, 0), pizza.uniqueParameters.map { bacon(it.categoryModifiers) } + listOf(
                pizza.chosenParameter, pizza.parameters!![1], foods.getValue("Пепперони").chosenParameter).map { bacon(it.categoryModifiers) }
                + bacon(response.modifiers))
    }

    @Test
    fun basketUnitsAreShownOnTheMenuFoods() {
        val basket = Basket()
        // The old menu is built against the same basket that the new menu is later mapped with.
        val old = MenuFixture.foods(basket)
        val pizza = old.getValue("Маргарита")
        // Selects parameter index 1, the 30 см size, for the two units added next.
        pizza.chosenParameters = 1
        basket.addFoodItem(addUnit(addUnit(pizza, "Сырный")))
        basket.addFoodItem(addUnit(old.getValue("Лимонад")))

        // A new menu without the lemonade: its item leaves the basket, the pizza shows its 30 см units.
        val response = MenuFixture.response()
        response.data!!.items = response.items!!.filter { it.name != "Лимонад" }
        // Mapping with a basket drops basket items whose food is gone from the new menu and
        // carries the remaining units over to the new foods.
        MenuFoodMapper.map(response, basket)
        assertEquals(listOf("Маргарита (30 см)"), basket.items.map { it.food.name })
        val fresh = response.items!!.first { it.name == "Маргарита" }
        // The new pizza takes the chosen parameter of its basket units.
        assertEquals("30 см", fresh.chosenParameter.description)
        assertEquals(basket.items.single().uniqueParameters, fresh.uniqueParameters)
        // No other food of the new menu shows any units.
        assertTrue(response.items!!.filter { it !== fresh }.all { it.uniqueParameters.isEmpty() })
    }
}
