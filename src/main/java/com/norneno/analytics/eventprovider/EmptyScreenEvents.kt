/*
 * Records clicks on the empty-screen go-to-menu button, labelled with the screen it was shown on,
 * through the shared AnalyticsTracker.
 */
package com.norneno.analytics.eventprovider

import com.norneno.analytics.AnalyticsTracker
import com.norneno.analytics.dto.EmptyScreenEventsDto

object EmptyScreenEvents {
    /**
     * Both methods use this, so their events group under one action.
     */
    private const val CLICK_GO_TO_ACTION = "Click go to Menu"

    fun goToMenuFromBasket() {
        val eventsDto = EmptyScreenEventsDto(CLICK_GO_TO_ACTION, "Basket")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun goToMenuFromHistory() {
        val eventsDto = EmptyScreenEventsDto(CLICK_GO_TO_ACTION, "History")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }
}
