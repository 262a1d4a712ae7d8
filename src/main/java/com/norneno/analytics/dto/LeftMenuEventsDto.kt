/*
 * Tags a left menu analytics event by its action alone, with no label.
 */
package com.norneno.analytics.dto

class LeftMenuEventsDto(action: String) : AbsEventDto(action) {
    override val category: String = "Left Menu"
}
