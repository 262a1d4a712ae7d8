package com.norneno.domain.managers

import com.norneno.R
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.foods.SelectType
import com.norneno.domain.MenuFixture
import com.norneno.domain.MenuFixture.addUnit
import com.norneno.server.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Modifier rules of one unit, on the groups of branch 101: sauce one_one (required, at most 1),
 * toppings all_unlimited (at most 5), roll extras one_unlimited (required), drink extras all_one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class ModifiersManagerTest {

    private val manager = ModifiersManager()
    private var notified = 0

    private fun unit(food: String): FoodParameter {
        val item = MenuFixture.foods().getValue(food)
        return addUnit(item).uniqueParameters.single()
    }

    private fun add(group: CategoryModifiers, name: String): Int =
            manager.addModifier(group, group.modifiers!!.single { it.name == name }) { notified++ }

    private fun counts(group: CategoryModifiers) = group.modifiers!!.associate { it.name to it.count }.filterValues { it > 0 }

    @Test
    fun limitsBySelectType() {
        val (sauce, toppings) = unit("Маргарита").categoryModifiers!!
        assertEquals(SelectType.ONE_ONE, sauce.selectType)
        assertEquals(0, add(sauce, "Сырный"))
        assertEquals(R.string.error_modifier_only_once, add(sauce, "Сырный"))
        // Another sauce replaces the chosen one.
        assertEquals(0, add(sauce, "Чесночный"))
        assertEquals(mapOf("Чесночный" to 1), counts(sauce))

        assertEquals(0, add(toppings, "Бекон"))
        assertEquals(0, add(toppings, "Бекон"))
        repeat(3) { assertEquals(0, add(toppings, "Халапеньо")) }
        assertEquals(R.string.error_modifier_max_count, add(toppings, "Сыр моцарелла"))
        assertEquals(mapOf("Бекон" to 2, "Халапеньо" to 3), counts(toppings))

        val extras = unit("Филадельфия").categoryModifiers!!.single()
        assertEquals(0, add(extras, "Имбирь"))
        assertEquals(0, add(extras, "Имбирь"))
        assertEquals(R.string.error_modifier_only_one, add(extras, "Васаби"))
        assertEquals(mapOf("Имбирь" to 2), counts(extras))

        val drink = unit("Морс клюквенный").categoryModifiers!!.single()
        assertEquals(0, add(drink, "Лёд"))
        assertEquals(0, add(drink, "Лимон"))
        assertEquals(R.string.error_modifier_only_once, add(drink, "Лимон"))
        assertEquals(mapOf("Лёд" to 1, "Лимон" to 1), counts(drink))

        // Only accepted changes redraw the list; removing stops at zero.
        assertEquals(11, notified)
        val ice = drink.modifiers!!.single { it.name == "Лёд" }
        manager.removeModifier(ice) { notified++ }
        manager.removeModifier(ice) { notified++ }
        assertEquals(0, ice.count)
    }

    @Test
    fun requiredModifiersAndCountsOfAUnit() {
        val context = RuntimeEnvironment.getApplication()
        val pizza = unit("Маргарита")
        val (sauce, toppings) = pizza.categoryModifiers!!
        assertFalse(manager.validateRequiredModifiers(pizza))
        add(toppings, "Бекон")
        assertFalse(manager.validateRequiredModifiers(pizza))
        add(sauce, "Томатный")
        assertTrue(manager.validateRequiredModifiers(pizza))
        assertTrue(manager.validateRequiredModifiers(unit("Четыре сыра")))
        assertNull(manager.checkCountRequiresModifiers(context, pizza))
        assertEquals(4, manager.getModifiersCount(listOf(pizza, unit("Маргарита"), pizza)))

        // Counts that came from elsewhere (a repeated order) are checked group by group.
        toppings.modifiers!!.forEach { it.count = 2 }
        assertEquals("В группе «Добавки» можно выбрать не больше 5", manager.checkCountRequiresModifiers(context, pizza))
        sauce.modifiers!!.forEach { it.count = 1 }
        assertEquals("В группе «Соус к пицце» можно выбрать только один вариант", manager.checkCountRequiresModifiers(context, pizza))
        val drink = unit("Морс клюквенный")
        drink.categoryModifiers!!.single().modifiers!![0].count = 2
        assertEquals("В группе «В напиток» каждый вариант можно выбрать только один раз",
                manager.checkCountRequiresModifiers(context, drink))
    }
}
