/*
 * Tags a shortcut analytics event; the event parameter becomes the label.
 */
package com.norneno.analytics.dto

class ShortCutEventDto(shortcutEvent: String, shortcutEventParam: String) : AbsEventDto(shortcutEvent, shortcutEventParam) {
    override val category: String = "ShortCuts"
}
