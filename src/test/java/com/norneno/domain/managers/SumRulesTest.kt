package com.norneno.domain.managers

import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.delivery.WorkTime
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District
import com.norneno.domain.Basket
import com.norneno.domain.MenuFixture
import com.norneno.domain.MenuFixture.addUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

/**
 * Sums of the basket (branch 101: 5 % off, 10 % more for pickup; district 1011: minimum 500,
 * delivery 100, free from 1500; pickup minimum 300) and the working hours.
 */
class SumRulesTest {

    private fun sumManager(deliveryInfo: DeliveryInfo = MenuFixture.deliveryInfo(1011)): SumManager {
        val regionalSettings = MenuFixture.regionalSettings()
        return SumManager(DeliveryManager(City(), District(), deliveryInfo), DiscountManager(regionalSettings), regionalSettings)
    }

    /**
     * Foods, discount, foods counted for the minimum after the discount, delivery, total.
     */
    private fun SumManager.sums(basket: Basket, pickup: Boolean) = listOf(getPriceFood(basket),
            getDiscount(basket, pickup), getClearPriceFoodWithDiscount(basket, pickup),
            getDeliveryCost(basket, pickup), getTotalPriceWithDeliveryAndDiscount(basket, pickup))

    @Test
    fun sumsInDeliveryAndPickupMode() {
        val foods = MenuFixture.foods()
        val basket = Basket()
        // Pizza 390, counted and discounted: 420 and 530 with modifiers.
        basket.addFoodItem(addUnit(addUnit(foods.getValue("Маргарита"), "Сырный"), "Томатный", "Бекон", "Бекон"))
        // Baked roll 450 + 20: counted, not discounted. Drink 120 + 15: neither.
        basket.addFoodItem(addUnit(foods.getValue("Запечённый с лососем"), "Имбирь"))
        basket.addFoodItem(addUnit(foods.getValue("Морс клюквенный"), "Лимон"))
        val sums = sumManager()
        assertEquals(listOf(950.0, 470.0, 135.0), basket.items.map { sums.getItemCost(it) })
        assertEquals(listOf(1555.0, 47.5, 1372.5, 100.0, 1607.5), sums.sums(basket, false))
        assertEquals(listOf(1555.0, 142.5, 1277.5, 0.0, 1412.5), sums.sums(basket, true))

        // From 1500 counted after the discount, delivery is free.
        basket.addFoodItem(addUnit(foods.getValue("Запечённый с лососем")))
        assertEquals(listOf(2005.0, 47.5, 1822.5, 0.0, 1957.5), sums.sums(basket, false))

        // A district without a free-delivery sum, and one that delivers for nothing.
        assertEquals(200.0, sumManager(MenuFixture.deliveryInfo(1013)).getDeliveryCost(basket, false), 0.0)
        val free = MenuFixture.deliveryInfo(1011).apply { deliveryCost = 0; minSumForFreeDelivery = 0 }
        basket.removeItem(basket.items[1])
        assertEquals(0.0, sumManager(free).getDeliveryCost(basket, false), 0.0)
    }

    @Test
    fun minimumSumCountsOnlyFoodsInPriceAfterDiscount() {
        val foods = MenuFixture.foods()
        val basket = Basket()
        val drink = foods.getValue("Морс клюквенный")
        repeat(5) { addUnit(drink) }
        basket.addFoodItem(drink)
        val sums = sumManager()
        assertEquals(listOf(500.0, 300.0), listOf(sums.getMinSum(false), sums.getMinSum(true)))
        assertEquals(listOf(false, false), listOf(sums.checkMinSum(basket, false), sums.checkMinSum(basket, true)))

        // 380 - 5 % = 361: enough for pickup, not for delivery.
        val roll = foods.getValue("Калифорния")
        roll.chosenParameters = 1
        basket.addFoodItem(addUnit(addUnit(roll)))
        assertEquals(361.0, sums.getClearPriceFoodWithDiscount(basket, false), 0.0)
        assertEquals(listOf(false, true), listOf(sums.checkMinSum(basket, false), sums.checkMinSum(basket, true)))
        // Rounded to hundredths: 15 % of 333.
        assertEquals(49.95, DiscountManager(MenuFixture.regionalSettings()).getDiscount(333.0, true), 0.0)
    }

    @Test
    fun workingHoursPastMidnightAndClosedDays() {
        // Branch 103: Mon-Thu 09:00-01:00, Fri 09:00-02:00, Sat 10:00-02:00, Sun 10:00-01:00.
        assertEquals(listOf(false, true, true, false, false, false, true, false, false, true),
                closed(MenuFixture.workTime(103), "1 00:30", "1 01:30", "1 08:59", "1 09:00", "1 23:59",
                        "2 00:59", "2 01:00", "6 01:30", "7 01:30", "7 09:30"))
        // Weekdays 10:00-22:00 only: the weekend is closed.
        assertEquals(listOf(true, false, true, true, true),
                closed(hours((1..5).joinToString { """{"day": $it, "start": "10:00", "end": "22:00"}""" }),
                        "5 09:59", "5 21:59", "5 22:00", "6 12:00", "7 12:00"))
        // Same start and end: round the clock that day; no schedule: always open.
        assertEquals(listOf(false, true), closed(hours("""{"day": 3, "start": "00:00", "end": "00:00"}"""), "3 03:00", "4 03:00"))
        assertEquals(listOf(false), closed(emptyList(), "1 03:00"))
    }

    private fun hours(entries: String): List<WorkTime> = MenuFixture.workTime("[$entries]")

    /**
     * Moments "D HH:mm" of the week from Monday 1 January 2024 (D 1..7).
     */
    private fun closed(workTime: List<WorkTime>, vararg moments: String): List<Boolean> {
        val manager = DeliveryManager(City(), District(), DeliveryInfo().apply { this.workTime = workTime })
        return moments.map { moment ->
            val (day, hour, minute) = moment.split(' ', ':').map { it.toInt() }
            manager.checkInNotWork(Calendar.getInstance().apply { clear(); set(2024, Calendar.JANUARY, day, hour, minute) })
        }
    }
}
