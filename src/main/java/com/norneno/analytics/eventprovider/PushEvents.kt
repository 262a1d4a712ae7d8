/*
 * Reports push notifications that arrive and how users react to them, through
 * AnalyticsTracker.instanceTracker. The PushType enum constant name serves as the identifying
 * text.
 */
package com.norneno.analytics.eventprovider

import com.norneno.analytics.AnalyticsTracker
import com.norneno.analytics.dto.PushEventsDto
import com.norneno.data.dto.push.PushType

object PushEvents {
    fun receivedPush(type: PushType) {
        val eventsDto =
            PushEventsDto(pushEvent = "Received Push", pushEventParam = type.name)
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    /**
     * Here the push type goes into the event name, unlike in receivedPush, so each type gets its
     * own "Action Push" event, and the parameter tells a click from a swipe.
     */
    fun clickOnPush(type: PushType) {
        val eventsDto =
            PushEventsDto(pushEvent = "Action Push ${type.name}", pushEventParam = "Click")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun swipePush(type: PushType) {
        val eventsDto =
            PushEventsDto(pushEvent = "Action Push ${type.name}", pushEventParam = "Swipe")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }
}
