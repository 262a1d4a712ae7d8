/*
 * Tags an analytics event with the Empty Screen category and a label.
 */
package com.norneno.analytics.dto

class EmptyScreenEventsDto(action: String, label: String) : AbsEventDto(action, label) {
    override val category: String = "Empty Screen"
}
