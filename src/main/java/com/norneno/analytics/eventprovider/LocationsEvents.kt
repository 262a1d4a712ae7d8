/*
 * Records the steps of picking a location. Search-view clicks share one action and carry the level
 * (Country, City, District) as the label, while each chosen-level event has its own action and no
 * label. Every DTO goes to the shared AnalyticsTracker, which forwards it to every tracker.
 */
package com.norneno.analytics.eventprovider

import com.norneno.analytics.AnalyticsTracker
import com.norneno.analytics.dto.LocationEventsDto

object LocationsEvents {

    fun clickInSearchViewCountry() {
        val eventsDto = LocationEventsDto("Click in search view", "Country")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun clickInSearchViewCity() {
        val eventsDto = LocationEventsDto("Click in search view", "City")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun clickInSearchViewDistrict() {
        val eventsDto = LocationEventsDto("Click in search view", "District")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    /**
     * No label is passed here; the level is part of the action text instead.
     */
    fun chosenCountry() {
        val eventsDto = LocationEventsDto("Chosen Country")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun chosenCity() {
        val eventsDto = LocationEventsDto("Chosen City")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun chosenDistrict() {
        val eventsDto = LocationEventsDto("Chosen District")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }
}
