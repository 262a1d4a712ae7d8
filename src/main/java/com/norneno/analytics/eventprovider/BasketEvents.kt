/*
 * Records basket actions. Each method builds a BasketEventsDto from a fixed action text and, where
 * given, a label naming the source or the outcome, then passes it to the shared AnalyticsTracker,
 * which forwards it to every tracker. Calls that share an action, such as the three go-to-basket
 * entries or the two clear-dialog answers, differ only by label, so reports can group them by
 * action and split them by label.
 */
package com.norneno.analytics.eventprovider

import com.norneno.analytics.AnalyticsTracker
import com.norneno.analytics.dto.BasketEventsDto

object BasketEvents {

    fun goToBasketFromMainMenu() {
        val eventsDto = BasketEventsDto("Click go to Basket", "MainMenu")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun goToBasketFromSubMenu() {
        val eventsDto = BasketEventsDto("Click go to Basket", "SubMenu")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun goToBasketFromLeftMenu() {
        val eventsDto = BasketEventsDto("Click go to Basket", "LeftMenu")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    /**
     * One-argument calls leave the label to the DTO's constructor.
     */
    fun showingClearBasketDialog() {
        val eventsDto = BasketEventsDto("Showing dialog clear Basket")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun clearBasketPositive() {
        val eventsDto = BasketEventsDto("Dialog clear Basket", "Success")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun clearBasketNegative() {
        val eventsDto = BasketEventsDto("Dialog clear Basket", "Failure")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun showMinSumDialog() {
        val eventsDto = BasketEventsDto("Showing dialog min sum")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun closeMinSumDialog() {
        val eventsDto = BasketEventsDto("Dialog MinSum", "Close")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun goToMenuFromMinSumDialog() {
        val eventsDto = BasketEventsDto("Dialog MinSum", "Go to Menu")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }
}
