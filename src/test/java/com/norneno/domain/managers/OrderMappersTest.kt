/*
 * Robolectric tests of turning a repeated order back into menu foods, and of the order status and
 * action texts. menu reads branch 101's menu from the backend's data file, lets a test edit the
 * JSON, and parses it with the app's Gson. The first test maps a cart through
 * GetFoodsFromCartOrder and fills a Basket from the result. It then runs MapperCartItemInFood
 * against a menu missing one food. The second test maps status and action keys to strings.
 */
package com.norneno.domain.managers

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.history.CartOrder
import com.norneno.data.ws.network.NetworkUtility
import com.norneno.data.ws.response.FoodItemsResponse
import com.norneno.domain.Basket
import com.norneno.domain.managers.menu.GetFoodsFromCartOrder
import com.norneno.domain.managers.menu.MapperCartItemInFood
import com.norneno.server.AppHost
import com.norneno.server.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class OrderMappersTest {

    private val gson = NetworkUtility.defaultGson

    /**
     * The menu answer of branch 101, as GetFoodItemsCommand reads it.
     */
    private fun menu(change: (JsonObject) -> Unit = {}): FoodItemsResponse {
        val data = JsonParser.parseString(File(BackendServer.DATA_FILE).readText()).asJsonObject
                .getAsJsonObject("branches").getAsJsonObject("101").getAsJsonObject("menu")
        change(data)
        // The menu JSON is wrapped under a data key to match the response's data field.
        return gson.fromJson(JsonObject().apply { add("data", data) }, FoodItemsResponse::class.java)
    }

    /**
     * Lists only nonzero counts, as id/count pairs, in group and then modifier order.
     */
    private fun modifiers(unit: FoodParameter) =
            unit.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }.filter { it.count > 0 }.map { it.id to it.count }

    @Test
    fun aRepeatedOrderGivesEachFoodItsUnitsAndModifiersAndTheMenuShowsThem() {
        val cart = gson.fromJson("""{"items": [
            {"id": 102, "count": 2, "modifiers": [{"id": 12, "count": 1}, {"id": 21, "count": 2}]},
            {"id": 201, "count": 1, "modifiers": [{"id": 11, "count": 1}]},
            {"id": 102, "count": 1, "modifiers": [{"id": 13, "count": 1}]},
            {"id": 901, "count": 1, "modifiers": []},
            {"id": 101, "count": 1, "modifiers": [{"id": 11, "count": 1}]},
            {"id": 602, "count": 1, "modifiers": [{"id": 31, "count": 1}]},
            {"id": 9999, "count": 1}]}""", CartOrder::class.java)
        val foods = GetFoodsFromCartOrder.getFoodsFromCartOrder(cart, menu())

        // Both 102 lines give a single Маргарита food, and 101 gives a separate one. The 9999 line
        // matches nothing in the menu and is dropped.
        assertEquals(listOf("Маргарита" to 102, "Пепперони" to 201, "Лимонад" to 901, "Маргарита" to 101, "Калифорния" to 602),
                foods.map { it.name to it.chosenParameter.parameterId })
        val margherita = foods[0].uniqueParameters
        // A line of count 2 gives two units with the same modifiers, and the second 102 line adds
        // a third unit.
        assertEquals(listOf(listOf(12 to 1, 21 to 2), listOf(12 to 1, 21 to 2), listOf(13 to 1)), margherita.map { modifiers(it) })
        // A unit keeps both of its modifier groups in order, ids 1 and 2.
        assertEquals(listOf(1, 2), margherita[0].categoryModifiers!!.map { it.id })
        assertEquals(listOf(listOf(11 to 1)), foods[1].uniqueParameters.map { modifiers(it) })
        // The first food is flagged in price and in discount, while the lemonade food has neither
        // flag.
        assertTrue(foods[0].isInPrice && foods[0].isInDiscount)
        assertFalse(foods[2].isInPrice || foods[2].isInDiscount)

        val basket = Basket()
        foods.forEach { basket.addFoodItem(it) }
        // The basket names an item by its parameter's size in brackets and counts its units: 3 for
        // parameter 102.
        assertEquals(listOf("Маргарита (30 см)" to 3, "Пепперони (25 см)" to 1, "Лимонад" to 1, "Маргарита (25 см)" to 1,
                "Калифорния (4 шт)" to 1),
                basket.items.map { it.food.name to it.count })

        // The next menu no longer has the pepperoni: its basket item goes, the others show their units
        // (the food's chosen parameter first).
        val next = menu { it.getAsJsonArray("items").remove(1) }
        // removeNotExistsFoodInBasket runs first and drops basket items whose food is gone;
        // savingFoods then puts the remaining items' units onto the new menu's foods.
        MapperCartItemInFood().apply {
            removeNotExistsFoodInBasket(next.items!!, basket.items)
            savingFoods(next.items!!, basket.items)
        }
        // Only the 201 item is gone, and the others keep their order.
        assertEquals(listOf(102, 901, 101, 602), basket.items.map { it.foodParameterId })
        val shown = next.items!!.filter { it.uniqueParameters.isNotEmpty() }
        // shown follows the new menu's order, not the basket's, and chosenParameters gives each
        // food's chosen parameter index.
        assertEquals(listOf(Triple("Маргарита", 0, 1), Triple("Калифорния", 1, 1), Triple("Лимонад", 0, 1)),
                shown.map { Triple(it.name, it.chosenParameters, it.uniqueParameters.size) })
    }

    @Test
    fun statusesAndActionsHaveTheirTexts() {
        val context = RuntimeEnvironment.getApplication()
        val statuses = listOf("wait_to_kitchen", "in_kitchen", "cooked", "in_transit", "assembly", "done",
                "ready_to_transit", "confirmed", "canceled", "wait_remade")
        // Each known status key gets its own text.
        val texts = statuses.map { StatusOrderMapper.normalizeName(context, it) }
        assertEquals(listOf("Ожидает отправки на кухню", "Готовится", "Приготовлен", "В пути", "Собирается", "Выполнен",
                "Готов к отправке", "Подтверждён", "Отменён", "Ожидает переделки"), texts)
        // Null and empty keys give an empty string, and an unknown key such as lost falls back to
        // the not_processed text.
        assertEquals(listOf("", "", "Не обработан", "Не обработан"),
                listOf(null, "", "not_processed", "lost").map { StatusOrderMapper.normalizeName(context, it) })

        // ActionOrderMapper uses the same fallback for unknown keys and also has an in_transit
        // text.
        assertEquals(listOf("Не обработан", "Частичный возврат", "В пути", "Не обработан"),
                listOf("not_processed", "part_refund", "in_transit", "lost").map { ActionOrderMapper.normalizeName(context, it) })
    }
}
