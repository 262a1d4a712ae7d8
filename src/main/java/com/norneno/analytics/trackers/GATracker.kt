/*
 * Adapts Google Analytics to IAnalyticsTracker with a key fixed in code, ignoring the SettingsDao
 * it receives. The tracker is lateinit, so init must run before any screen or event call, or those
 * calls throw UninitializedPropertyAccessException.
 */
package com.norneno.analytics.trackers

import android.app.Activity
import android.app.Application
import com.norneno.analytics.dto.IEventDto
import com.norneno.data.db.dao.SettingsDao
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

class GATracker : IAnalyticsTracker {
    private lateinit var tracker: Tracker

    override fun init(application: Application, settingsDao: SettingsDao) {
        val analytics = GoogleAnalytics.getInstance(application)
        val key = "UA-XXXXXXXX-X"
        tracker = analytics.newTracker(key)
        tracker.enableAdvertisingIdCollection(true)
    }

    override fun trackStartScreen(screenName: String, activity: Activity) {
        tracker.setScreenName(screenName)
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    override fun trackStopScreen(screenName: String, activity: Activity) {
    }

    /**
     * Category, action and label all go into one event hit, so, unlike the Flurry and Yandex
     * trackers, none of the event's fields is dropped.
     */
    override fun trackEvent(event: IEventDto) {
        val builder = HitBuilders.EventBuilder()
        builder.setCategory(event.category)
        builder.setAction(event.action)
        builder.setLabel(event.label)
        tracker.send(builder.build())
    }
}
