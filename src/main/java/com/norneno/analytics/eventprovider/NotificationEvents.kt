/*
 * Records a notification-list refresh by sending one unlabelled NotificationEventDto through the
 * shared AnalyticsTracker.
 */
package com.norneno.analytics.eventprovider

import com.norneno.analytics.AnalyticsTracker
import com.norneno.analytics.dto.NotificationEventDto

object NotificationEvents {

    fun updateNotifications() {
        val eventsDto = NotificationEventDto("Update notification list")
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }
}
