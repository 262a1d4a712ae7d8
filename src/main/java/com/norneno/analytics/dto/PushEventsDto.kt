/*
 * Tags a push analytics event; the event parameter becomes the label.
 */
package com.norneno.analytics.dto

class PushEventsDto(pushEvent: String, pushEventParam: String) : AbsEventDto(pushEvent, pushEventParam) {
    override val category: String = "Push"
}
