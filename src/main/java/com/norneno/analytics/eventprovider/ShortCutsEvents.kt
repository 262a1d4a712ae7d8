/*
 * Reports a shortcut click to AnalyticsTracker.instanceTracker under one fixed event name, with
 * the clicked shortcut's name as the parameter.
 */
package com.norneno.analytics.eventprovider

import com.norneno.analytics.AnalyticsTracker
import com.norneno.analytics.dto.ShortCutEventDto

object ShortCutsEvents {
    fun clickShotCut(name: String) {
        val eventsDto =
            ShortCutEventDto(shortcutEvent = "Click shortCut", shortcutEventParam = name)
        AnalyticsTracker.instanceTracker.trackEvent(eventsDto)
    }
}
