package com.norneno.analytics.trackers

import android.app.Activity
import android.app.Application
import com.flurry.android.FlurryAgent
import com.norneno.R
import com.norneno.analytics.dto.IEventDto
import com.norneno.data.db.dao.SettingsDao

class ClientFlurryTracker : IAnalyticsTracker {
    private var activated = false

    override fun init(application: Application, settingsDao: SettingsDao) {
        val dynamicKey = settingsDao.getSettings()?.settings?.analyticsSettings?.flurryKey
        // A key from stored settings wins, and a null or empty one falls back to the bundled
        // string resource. If that is empty too, the agent is not built and activated stays false.
        val key = dynamicKey.takeIf { !it.isNullOrEmpty() } ?: run {
            application.getString(R.string.flurry_analytics_key)
        }
        if (!key.isNullOrEmpty()) {
            FlurryAgent.Builder().build(application, key)
            activated = true
        }
    }

    override fun trackStartScreen(screenName: String, activity: Activity) {
        if (activated) {
            FlurryAgent.onStartSession(activity)
        }
    }

    override fun trackStopScreen(screenName: String, activity: Activity) {
        if (activated) {
            FlurryAgent.onEndSession(activity)
        }
    }

    override fun trackEvent(event: IEventDto) {
        if (activated) {
            // Only the action is logged; the event's category and label are dropped.
            FlurryAgent.logEvent(event.action)
        }
    }
}
