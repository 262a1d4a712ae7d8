/*
 * Tags an analytics event with the Food Item category; the label is optional.
 */
package com.norneno.analytics.dto

class FoodItemEventsDto(action: String, label: String = "") : AbsEventDto(action, label) {
    override val category: String = "Food Item"
}
