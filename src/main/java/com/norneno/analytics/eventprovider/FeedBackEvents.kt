/*
 * Records feedback-screen actions; each method sends a FeedBackDto with its own fixed action text
 * and no label through the shared AnalyticsTracker to every tracker.
 */
package com.norneno.analytics.eventprovider

import com.norneno.analytics.AnalyticsTracker
import com.norneno.analytics.dto.FeedBackDto

object FeedBackEvents {

    fun updateFeedBacks() {
        val eventsDto = FeedBackDto("Update list feedback")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun clickWriteFeedback() {
        val eventsDto = FeedBackDto("Click write feedback")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    /**
     * Success and failure are separate actions here rather than one action with an outcome label,
     * unlike the basket clear dialog.
     */
    fun finishSendFeedBackSuccess() {
        val eventsDto = FeedBackDto("Success send feedback")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun finishSendFeedBackFailure() {
        val eventsDto = FeedBackDto("Failure send feedback")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }

    fun clickSendFeedBack() {
        val eventsDto = FeedBackDto("Click send feedback")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }
}
