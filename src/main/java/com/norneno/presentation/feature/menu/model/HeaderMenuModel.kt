/*
 * Menu header values: a minimum sum, plus delivery time, delivery cost and free-delivery minimum,
 * each paired with a show flag.
 */
package com.norneno.presentation.feature.menu.model

data class HeaderMenuModel(
        val minSum: Int,
        val timeDelivery: Int,
        val isShowTimeDelivery: Boolean,
        val deliveryCost: Int,
        val isShowingDeliveryCost: Boolean,
        val minSumFreeDelivery: Int,
        val isShowingMinFDeliveryCost: Boolean
)
