/*
 * Adapts Flurry to IAnalyticsTracker: init picks a key and starts the agent, and the activated
 * flag then gates every other call. Before a successful init, or when no key is found, session and
 * event calls do nothing.
 */
package com.norneno.analytics.eventprovider

import com.norneno.analytics.AnalyticsTracker
import com.norneno.analytics.dto.OrderEventDto

object OrderEvents {
    fun chosenPayment(namePayment: String) {
        val eventsDto = OrderEventDto(orderEvent = "Chosen Payment", orderEventParam = namePayment)
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun chosenPreOrder(isChecked: Boolean) {
        // The checkbox state is sent as text, so true becomes "On" and false becomes "Off"; no
        // other value can be sent.
        val status = if (isChecked) "On" else "Off"
        val eventsDto =
            OrderEventDto(orderEvent = "Chosen PreOrder", orderEventParam = status)
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun selectPickup() {
        // No orderEventParam is given, so the DTO's default applies; the same holds for every
        // event below that is built without a parameter.
        val eventsDto =
            OrderEventDto(orderEvent = "Select Pickup Mode")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun selectDelivery() {
        val eventsDto =
            OrderEventDto(orderEvent = "Select Delivery Mode")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun clickResend() {
        val eventsDto =
            OrderEventDto(orderEvent = "Click in re-send")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    /**
     * Cash and online ordering share one event name and differ only in the parameter, so both are
     * counted under "Click ordering". The success and failure finish events below follow the same
     * pattern.
     */
    fun clickOrderingCash() {
        val eventsDto =
            OrderEventDto(orderEvent = "Click ordering", orderEventParam = "Cash")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun clickOrderingOnline() {
        val eventsDto =
            OrderEventDto(orderEvent = "Click ordering", orderEventParam = "Online")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun finishOrderSuccess() {
        val eventsDto =
            OrderEventDto(orderEvent = "Finish request order", orderEventParam = "Success")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun finishOrderFailure() {
        val eventsDto =
            OrderEventDto(orderEvent = "Finish request order", orderEventParam = "Failure")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun clickRepeatOrder() {
        val eventsDto =
            OrderEventDto(orderEvent = "Click in repeat order")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun updateHistory() {
        val eventsDto =
            OrderEventDto(orderEvent = "Update history")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    /**
     * The position is passed through unchanged, with no check that it is non-empty.
     */
    fun changePickupAddress(position: String) {
        val eventsDto =
            OrderEventDto(orderEvent = "Change pickup address", orderEventParam = position)
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }
}
