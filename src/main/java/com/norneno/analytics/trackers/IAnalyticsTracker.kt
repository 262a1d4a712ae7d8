/*
 * Common contract for analytics back ends: init first with the application and settings, then
 * report screen starts, screen stops and single events.
 */
package com.norneno.analytics.trackers

import android.app.Activity
import android.app.Application
import com.norneno.analytics.dto.IEventDto
import com.norneno.data.db.dao.SettingsDao

interface IAnalyticsTracker {
    fun init(application: Application, settingsDao: SettingsDao)
    fun trackStartScreen(screenName: String, activity: Activity)
    fun trackStopScreen(screenName: String, activity: Activity)
    fun trackEvent(event: IEventDto)
}
