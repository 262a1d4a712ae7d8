/*
 * Records left-menu clicks on changing location and calling; each sends a LeftMenuEventsDto with
 * its action and no label through the shared AnalyticsTracker.
 */
package com.norneno.analytics.eventprovider

import com.norneno.analytics.AnalyticsTracker
import com.norneno.analytics.dto.LeftMenuEventsDto

object LeftMenuEvents {

    fun clickChangeLocation() {
        val eventsDto = LeftMenuEventsDto("Click Change Location")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun clickCallUs() {
        val eventsDto = LeftMenuEventsDto("Click Call Us")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }
}
