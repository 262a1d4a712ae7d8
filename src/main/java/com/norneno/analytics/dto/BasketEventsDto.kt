/*
 * Tags an analytics event with the Basket category; the label is optional.
 */
package com.norneno.analytics.dto

class BasketEventsDto(action: String, label: String = "") : AbsEventDto(action, label) {
    override val category: String = "Basket"
}
