/*
 * Records food-item interactions. Each method builds a FoodItemEventsDto with a fixed action and,
 * for add and remove, a label naming where the click happened. It then hands the DTO to the shared
 * AnalyticsTracker to forward to every tracker.
 */
package com.norneno.analytics.eventprovider

import com.norneno.analytics.AnalyticsTracker
import com.norneno.analytics.dto.FoodItemEventsDto

object FoodItemEvents {

    /**
     * The Menu and Basket variants share one action text and differ only by label, so they group
     * together under that action.
     */
    fun addFoodItemInMenu() {
        val eventsDto = FoodItemEventsDto("Click add Item Food", "Menu")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun addFoodItemInBasket() {
        val eventsDto = FoodItemEventsDto("Click add Item Food", "Basket")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun removeFoodItemInMenu() {
        val eventsDto = FoodItemEventsDto("Click remove Item Food", "Menu")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun removeFoodItemInBasket() {
        val eventsDto = FoodItemEventsDto("Click remove Item Food", "Basket")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    /**
     * The modifier, parameter, image and collapse events pass no label, leaving it to the DTO's
     * constructor.
     */
    fun addModifiers() {
        val eventsDto = FoodItemEventsDto("Click add Modifiers")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun removeModifiers() {
        val eventsDto = FoodItemEventsDto("Click remove Modifiers")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun changeFoodParameters() {
        val eventsDto = FoodItemEventsDto("Click Change parameters Food")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun showFullFoodImage() {
        val eventsDto = FoodItemEventsDto("Show Full Image Food")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun collapseAllFoodItem() {
        val eventsDto = FoodItemEventsDto("Click icon Collapse all")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }
}
