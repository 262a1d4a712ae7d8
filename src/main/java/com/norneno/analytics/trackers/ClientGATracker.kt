/*
 * Adapts Google Analytics to IAnalyticsTracker through a nullable Tracker that init fills only
 * when a key is found. Every later call goes through a null check, so without a key, screen views
 * and events are skipped silently.
 */
package com.norneno.analytics.trackers

import android.app.Activity
import android.app.Application
import com.norneno.R
import com.norneno.analytics.dto.IEventDto
import com.norneno.data.db.dao.SettingsDao
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

class ClientGATracker : IAnalyticsTracker {
    private var tracker: Tracker? = null

    override fun init(application: Application, settingsDao: SettingsDao) {
        val dynamicKey = settingsDao.getSettings()?.settings?.analyticsSettings?.googleKey
        // The key from settings comes first, and the string resource is the fallback when the
        // stored key is null or empty.
        val key = dynamicKey.takeIf { !it.isNullOrEmpty() } ?: run {
            application.getString(R.string.google_analytics_key)
        }
        // The GoogleAnalytics instance is fetched even when no key follows, but it is only used to
        // create the tracker.
        val analytics = GoogleAnalytics.getInstance(application)
        if (!key.isNullOrEmpty()) {
            tracker = analytics.newTracker(key)
            tracker!!.enableAdvertisingIdCollection(true)
        }
    }

    override fun trackStartScreen(screenName: String, activity: Activity) {
        tracker?.setScreenName(screenName)
        tracker?.send(HitBuilders.ScreenViewBuilder().build())
    }

    /**
     * Screen stops are not reported here; only screen starts send a hit.
     */
    override fun trackStopScreen(screenName: String, activity: Activity) {

    }

    override fun trackEvent(event: IEventDto) {
        tracker?.let {
            val builder = HitBuilders.EventBuilder()
            builder.setCategory(event.category)
            builder.setAction(event.action)
            builder.setLabel(event.label)
            it.send(builder.build())
        }
    }
}
