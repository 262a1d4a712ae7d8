/*
 * Tags an analytics event with the Locations category; the label is optional.
 */
package com.norneno.analytics.dto

class LocationEventsDto(action: String, label: String = "") : AbsEventDto(action, label) {
    override val category: String = "Locations"
}
