/*
 * Sends one fixed "Click in Sale" event, set directly as the action, to
 * AnalyticsTracker.instanceTracker.
 */
package com.norneno.analytics.eventprovider

import com.norneno.analytics.AnalyticsTracker
import com.norneno.analytics.dto.SaleEventDto

object SalesEvents {
    fun clickSale() {
        val eventsDto = SaleEventDto(action = "Click in Sale")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }
}
