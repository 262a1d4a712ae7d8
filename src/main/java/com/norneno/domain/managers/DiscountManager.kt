package com.norneno.domain.managers

import com.norneno.data.dto.settings.RegionalSettings

/**
 * Discount rules of the branch: a percent off the foods that take part in discounts, with an extra
 * percent for pickup orders.
 */
class DiscountManager(private val regionalSettings: RegionalSettings) {

    fun getDiscountPercent(isPickup: Boolean): Double {
        val discount = regionalSettings.discount ?: return 0.0
        return if (isPickup) discount.percent + discount.pickupPercent else discount.percent
    }

    /**
     * The amount taken off the given sum, rounded to hundredths: 10 % of 455 gives 45.5.
     */
    fun getDiscount(sum: Double, isPickup: Boolean): Double =
            Math.round(sum * getDiscountPercent(isPickup)) / 100.0
}
