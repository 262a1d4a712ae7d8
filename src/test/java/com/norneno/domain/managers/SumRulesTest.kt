package com.norneno.domain.managers

import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.delivery.WorkTime
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District
import com.norneno.domain.Basket
import com.norneno.domain.MenuFixture
import com.norneno.domain.MenuFixture.addUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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

    @Test
    fun sumsInDeliveryAndPickupMode() {
        val foods = MenuFixture.foods()
        val basket = Basket()
        // Pizza 390: counts and gets the discount; 420 and 530 with modifiers.
        basket.addFoodItem(addUnit(addUnit(foods.getValue("Маргарита"), "Сырный"), "Томатный", "Бекон", "Бекон"))
        // Baked roll 450 + 20: counts, no discount.
        basket.addFoodItem(addUnit(foods.getValue("Запечённый с лососем"), "Имбирь"))
        // Drink 120 + 15: neither counts nor gets the discount.
        basket.addFoodItem(addUnit(foods.getValue("Морс клюквенный"), "Лимон"))
        val sums = sumManager()

        assertEquals(listOf(950.0, 470.0, 135.0), basket.items.map { sums.getItemCost(it) })
        assertEquals(1555.0, sums.getPriceFood(basket), 0.0)
        assertEquals(47.5, sums.getDiscount(basket, false), 0.0)
        assertEquals(1372.5, sums.getClearPriceFoodWithDiscount(basket, false), 0.0)
        assertEquals(100.0, sums.getDeliveryCost(basket, false), 0.0)
        assertEquals(1607.5, sums.getTotalPriceWithDeliveryAndDiscount(basket, false), 0.0)

        assertEquals(15.0, sums.getDiscountPercent(true), 0.0)
        assertEquals(142.5, sums.getDiscount(basket, true), 0.0)
        assertEquals(0.0, sums.getDeliveryCost(basket, true), 0.0)
        assertEquals(1412.5, sums.getTotalPriceWithDeliveryAndDiscount(basket, true), 0.0)

        // From 1500 of counted foods after the discount, delivery is free.
        basket.addFoodItem(addUnit(foods.getValue("Запечённый с лососем")))
        assertEquals(1822.5, sums.getClearPriceFoodWithDiscount(basket, false), 0.0)
        assertEquals(0.0, sums.getDeliveryCost(basket, false), 0.0)
        assertEquals(1957.5, sums.getTotalPriceWithDeliveryAndDiscount(basket, false), 0.0)

        // A district that delivers for nothing.
        val free = MenuFixture.deliveryInfo(1011).apply { deliveryCost = 0; minSumForFreeDelivery = 0 }
        basket.removeItem(basket.items[1])
        assertEquals(0.0, sumManager(free).getDeliveryCost(basket, false), 0.0)
        // Without a free-delivery sum it is never free.
        val never = MenuFixture.deliveryInfo(1013)
        assertEquals(200.0, sumManager(never).getDeliveryCost(basket, false), 0.0)
    }

    @Test
    fun minimumSumCountsOnlyFoodsInPriceAfterDiscount() {
        val foods = MenuFixture.foods()
        val basket = Basket()
        val drink = foods.getValue("Морс клюквенный")
        repeat(5) { addUnit(drink) }
        basket.addFoodItem(drink)
        val sums = sumManager()
        assertEquals(600.0, sums.getPriceFood(basket), 0.0)
        assertEquals(500.0, sums.getMinSum(false), 0.0)
        assertEquals(300.0, sums.getMinSum(true), 0.0)
        assertFalse(sums.checkMinSum(basket, false))
        assertFalse(sums.checkMinSum(basket, true))

        // 380 - 5 % = 361: enough for pickup (300) but not for delivery (500).
        val roll = foods.getValue("Калифорния")
        roll.chosenParameters = 1
        basket.addFoodItem(addUnit(addUnit(roll)))
        assertEquals(361.0, sums.getClearPriceFoodWithDiscount(basket, false), 0.0)
        assertFalse(sums.checkMinSum(basket, false))
        assertTrue(sums.checkMinSum(basket, true))
        // The discount is rounded to hundredths: 15 % of 333.
        assertEquals(49.95, DiscountManager(MenuFixture.regionalSettings()).getDiscount(333.0, true), 0.0)
    }

    @Test
    fun workingHoursPastMidnightAndClosedDays() {
        // Branch 103: Mon-Thu 09:00-01:00, Fri 09:00-02:00, Sat 10:00-02:00, Sun 10:00-01:00.
        val lateHours = manager(MenuFixture.workTime(103))
        assertFalse(lateHours.checkInNotWork(at(MONDAY, 0, 30)))
        assertTrue(lateHours.checkInNotWork(at(MONDAY, 1, 30)))
        assertTrue(lateHours.checkInNotWork(at(MONDAY, 8, 59)))
        assertFalse(lateHours.checkInNotWork(at(MONDAY, 9, 0)))
        assertFalse(lateHours.checkInNotWork(at(MONDAY, 23, 59)))
        assertFalse(lateHours.checkInNotWork(at(MONDAY + 1, 0, 59)))
        assertTrue(lateHours.checkInNotWork(at(MONDAY + 1, 1, 0)))
        assertFalse(lateHours.checkInNotWork(at(MONDAY + 5, 1, 30)))
        assertFalse(lateHours.checkInNotWork(at(MONDAY + 6, 1, 30)))
        assertTrue(lateHours.checkInNotWork(at(MONDAY + 6, 9, 30)))

        // Weekdays 10:00-22:00 only: the weekend is closed.
        val weekdays = manager(hours((1..5).joinToString { """{"day": $it, "start": "10:00", "end": "22:00"}""" }))
        assertFalse(weekdays.checkInNotWork(at(MONDAY + 4, 21, 59)))
        assertTrue(weekdays.checkInNotWork(at(MONDAY + 4, 22, 0)))
        assertTrue(weekdays.checkInNotWork(at(MONDAY + 5, 12, 0)))
        assertTrue(weekdays.checkInNotWork(at(MONDAY + 6, 12, 0)))

        // Same start and end: round the clock that day; no schedule: always open.
        val roundTheClock = manager(hours("""{"day": 3, "start": "00:00", "end": "00:00"}"""))
        assertFalse(roundTheClock.checkInNotWork(at(MONDAY + 2, 3, 0)))
        assertTrue(roundTheClock.checkInNotWork(at(MONDAY + 3, 3, 0)))
        assertFalse(manager(emptyList()).checkInNotWork(at(MONDAY, 3, 0)))
    }

    private fun hours(entries: String): List<WorkTime> = MenuFixture.workTime("[$entries]")

    private fun manager(workTime: List<WorkTime>) =
            DeliveryManager(City(), District(), DeliveryInfo().apply { this.workTime = workTime })

    /**
     * A moment of the week of 1 January 2024, a Monday.
     */
    private fun at(day: Int, hour: Int, minute: Int): Calendar = Calendar.getInstance().apply {
        clear()
        set(2024, Calendar.JANUARY, day, hour, minute)
    }

    private companion object {
        const val MONDAY = 1
    }
}
