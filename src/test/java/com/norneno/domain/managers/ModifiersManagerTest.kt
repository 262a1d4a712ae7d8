/*
 * Robolectric tests of ModifiersManager on single units built from branch 101's menu. unit maps a
 * fresh menu and adds one unit of a food, so each call gives a new unit with all modifier counts
 * at zero. add passes one modifier at a time to addModifier and collects the results, and counts
 * reads back the nonzero counts. The first test checks refusals by select type and the notify
 * callback. The second checks required groups and group-by-group count limits.
 */
package com.norneno.domain.managers

import com.norneno.R
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.domain.MenuFixture
import com.norneno.domain.MenuFixture.addUnit
import com.norneno.server.AppHost
import org.junit.Assert.assertEquals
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
    /**
     * Incremented by the callback that addModifier receives.
     */
    private var notified = 0

    /**
     * single() expects exactly one unique parameter after one addUnit on a freshly mapped food.
     */
    private fun unit(food: String): FoodParameter = addUnit(MenuFixture.foods().getValue(food)).uniqueParameters.single()

    /**
     * Adds each named modifier once, giving 0 or the message of the refusal for each.
     */
    private fun CategoryModifiers.add(vararg names: String): List<Int> =
            names.map { name -> manager.addModifier(this, modifiers!!.single { it.name == name }) { notified++ } }

    /**
     * Zero counts are dropped, so the maps list only chosen modifiers.
     */
    private fun CategoryModifiers.counts() = modifiers!!.associate { it.name to it.count }.filterValues { it > 0 }

    @Test
    fun limitsBySelectType() {
        // Destructuring takes the pizza's first two groups, the sauce and then the toppings.
        val (sauce, toppings) = unit("Маргарита").categoryModifiers!!
        // Another sauce replaces the chosen one.
        assertEquals(listOf(0, R.string.error_modifier_only_once, 0), sauce.add("Сырный", "Сырный", "Чесночный"))
        // Two adds were accepted, but only the last sauce remains, with count 1.
        assertEquals(mapOf("Чесночный" to 1), sauce.counts())
        // Five toppings are accepted in all, and the sixth is refused with the max-count message.
        assertEquals(listOf(0, 0, 0, 0, 0, R.string.error_modifier_max_count),
                toppings.add("Бекон", "Бекон", "Халапеньо", "Халапеньо", "Халапеньо", "Сыр моцарелла"))
        assertEquals(mapOf("Бекон" to 2, "Халапеньо" to 3), toppings.counts())

        val extras = unit("Филадельфия").categoryModifiers!!.single()
        // In the roll extras the same modifier can be added again, but a second kind is refused.
        assertEquals(listOf(0, 0, R.string.error_modifier_only_one), extras.add("Имбирь", "Имбирь", "Васаби"))
        assertEquals(mapOf("Имбирь" to 2), extras.counts())
        val drink = unit("Морс клюквенный").categoryModifiers!!.single()
        // In the drink group, different modifiers are accepted, but each only once.
        assertEquals(listOf(0, 0, R.string.error_modifier_only_once), drink.add("Лёд", "Лимон", "Лимон"))
        assertEquals(mapOf("Лёд" to 1, "Лимон" to 1), drink.counts())

        // Only accepted changes redraw the list; removing stops at zero.
        assertEquals(11, notified)
        // The eleven checked just above are 2 sauce, 5 topping, 2 roll-extra and 2 drink adds, one
        // callback each.
        val ice = drink.modifiers!![0]
        // Ice had count 1, so the second remove leaves it at 0 rather than below.
        repeat(2) { manager.removeModifier(ice, null) }
        assertEquals(0, ice.count)
    }

    @Test
    fun requiredModifiersAndCountsOfAUnit() {
        val context = RuntimeEnvironment.getApplication()
        val pizza = unit("Маргарита")
        val (sauce, toppings) = pizza.categoryModifiers!!
        // The unit starts with nothing chosen, so the first check is false.
        val valid = mutableListOf(manager.validateRequiredModifiers(pizza))
        toppings.add("Бекон")
        valid += manager.validateRequiredModifiers(pizza)
        sauce.add("Томатный")
        // Toppings alone did not satisfy the check; adding the sauce does.
        valid += manager.validateRequiredModifiers(pizza)
        valid += manager.validateRequiredModifiers(unit("Четыре сыра"))
        assertEquals(listOf(false, false, true, true), valid)
        // null means no group breaks its count limit.
        assertEquals(null, manager.checkCountRequiresModifiers(context, pizza))
        // The pizza is listed twice and counted twice: 2 modifiers + 0 on the new unit + 2 = 4.
        assertEquals(4, manager.getModifiersCount(listOf(pizza, unit("Маргарита"), pizza)))

        // Counts that came from elsewhere (a repeated order) are checked group by group.
        toppings.modifiers!!.forEach { it.count = 2 }
        // At least three toppings at 2 each go over 5, while the sauce still has a single choice,
        // so the toppings message is returned.
        assertEquals("В группе «Добавки» можно выбрать не больше 5", manager.checkCountRequiresModifiers(context, pizza))
        sauce.modifiers!!.forEach { it.count = 1 }
        // The sauce group comes before the toppings, so its message now wins over the toppings,
        // which are still over the limit.
        assertEquals("В группе «Соус к пицце» можно выбрать только один вариант", manager.checkCountRequiresModifiers(context, pizza))
        val drink = unit("Морс клюквенный")
        // A drink modifier at 2 breaks that group's rule of one per modifier.
        drink.categoryModifiers!!.single().modifiers!![0].count = 2
        assertEquals("В группе «В напиток» каждый вариант можно выбрать только один раз",
                manager.checkCountRequiresModifiers(context, drink))
    }
}
