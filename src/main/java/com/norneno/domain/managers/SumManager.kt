package com.norneno.domain.managers

import com.norneno.data.dto.ActivityType
import com.norneno.data.dto.CartItem
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.domain.Basket

/**
 * Sums of the basket: foods with their modifiers, the discount, delivery and the totals, and the
 * minimum order check for delivery or pickup.
 *
 * Only items with isInPrice count towards the minimum order and the free-delivery sum; only items
 * with isInDiscount get the discount.
 */
class SumManager(
        private val deliveryManager: DeliveryManager,
        private val discountManager: DiscountManager,
        private val regionalSettings: RegionalSettings
) {

    /**
     * The branch works in pickup mode, so nothing is delivered; used where no mode is given.
     */
    val isPickupMode: Boolean
        get() = regionalSettings.info?.mode == ActivityType.PICKUP

    fun getModifierCost(categoryModifiers: List<CategoryModifiers>): Double =
            categoryModifiers.sumOf { category -> category.modifiers?.sumOf { it.cost * it.count } ?: 0.0 }

    /**
     * One unit: the parameter's price plus its chosen modifiers.
     */
    fun getUnitCost(parameter: FoodParameter): Double =
            parameter.cost + getModifierCost(parameter.categoryModifiers ?: emptyList())

    fun getItemCost(cartItem: CartItem): Double = cartItem.uniqueParameters.sumOf { getUnitCost(it) }

    fun getPriceFood(basket: Basket): Double = getCost(basket.items)

    fun getDiscountPercent(isPickup: Boolean = isPickupMode): Double = discountManager.getDiscountPercent(isPickup)

    fun getDiscount(basket: Basket, isPickup: Boolean = isPickupMode): Double =
            getDiscount(basket.items, isPickup)

    fun getPriceFoodWithDiscount(basket: Basket, isPickup: Boolean = isPickupMode): Double =
            getPriceFood(basket) - getDiscount(basket, isPickup)

    /**
     * The foods that count towards the minimum order, after the discount, without delivery.
     */
    fun getClearPriceFoodWithDiscount(basket: Basket, isPickup: Boolean): Double {
        val items = basket.items.filter { it.isInPrice }
        return getCost(items) - getDiscount(items, isPickup)
    }

    fun getMinSum(isPickup: Boolean): Double =
            if (isPickup) {
                regionalSettings.pickupSettings?.minSum ?: 0.0
            } else {
                deliveryManager.minSum.toDouble()
            }

    fun checkMinSum(basket: Basket, isPickup: Boolean): Boolean =
            getClearPriceFoodWithDiscount(basket, isPickup) >= getMinSum(isPickup)

    /**
     * Nothing for pickup or a free delivery, and nothing once the order reaches the free-delivery
     * sum.
     */
    fun getDeliveryCost(basket: Basket, isPickup: Boolean = isPickupMode): Double {
        if (isPickup || !deliveryManager.isNotFreeDelivery) {
            return 0.0
        }
        val minSumForFreeDelivery = deliveryManager.minSumForFreeDelivery
        if (minSumForFreeDelivery > 0 && getClearPriceFoodWithDiscount(basket, false) >= minSumForFreeDelivery) {
            return 0.0
        }
        return deliveryManager.deliveryCost.toDouble()
    }

    fun getTotalPriceWithDeliveryAndDiscount(basket: Basket, isPickup: Boolean = isPickupMode): Double =
            getPriceFoodWithDiscount(basket, isPickup) + getDeliveryCost(basket, isPickup)

    private fun getCost(items: List<CartItem>): Double = items.sumOf { getItemCost(it) }

    private fun getDiscount(items: List<CartItem>, isPickup: Boolean): Double =
            discountManager.getDiscount(getCost(items.filter { it.isInDiscount }), isPickup)
}
