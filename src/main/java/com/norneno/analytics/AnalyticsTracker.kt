/*
 * Sends each analytics call to a fixed list of trackers, so callers reach all of them through one
 * object. The constructor is private. The companion getter creates the single instance on first
 * access. init starts every tracker and logs and swallows any failure, while the screen and event
 * methods forward to each tracker in list order.
 */
package com.norneno.analytics

import android.app.Activity
import android.app.Application

import com.norneno.analytics.dto.IEventDto
import com.norneno.analytics.trackers.ClientFlurryTracker
import com.norneno.analytics.trackers.ClientGATracker
import com.norneno.analytics.trackers.ClientYandexTracker
import com.norneno.analytics.trackers.GATracker
import com.norneno.analytics.trackers.IAnalyticsTracker
import com.norneno.data.db.dao.SettingsDao
import com.norneno.domain.managers.CrashlyticsManager

class AnalyticsTracker private constructor() : IAnalyticsTracker {
    /**
     * Only the init block below adds to this list, so the order of those adds is the order of
     * every forwarded call.
     */
    private val trackers = mutableListOf<IAnalyticsTracker>()

    init {
        trackers.apply {
            add(GATracker())
            add(ClientGATracker())
            add(ClientFlurryTracker())
            add(ClientYandexTracker())
        }
    }

    override fun init(application: Application, settingsDao: SettingsDao) {
        // Each tracker has its own try, so one that throws leaves the rest to initialise. The error
        // is only logged and never rethrown to the caller.
        for (tracker in trackers) {
            try {
                tracker.init(application, settingsDao)
            } catch (ex: Exception) {
                CrashlyticsManager.logThrowable(ex)
            }
        }
    }

    /**
     * Unlike init, these forwards have no try, so an exception from one tracker skips the trackers
     * after it and reaches the caller.
     */
    override fun trackStartScreen(screenName: String, activity: Activity)
            = trackers.forEach { tracker -> tracker.trackStartScreen(screenName, activity) }

    override fun trackStopScreen(screenName: String, activity: Activity)
            = trackers.forEach { tracker -> tracker.trackStopScreen(screenName, activity) }

    override fun trackEvent(event: IEventDto)
            = trackers.forEach { tracker -> tracker.trackEvent(event) }

    companion object {
        private var analyticsTracker: AnalyticsTracker? = null

        /**
         * The first read stores a new instance in analyticsTracker, and every later read returns
         * that same object.
         */
        val instanceTracker get() = analyticsTracker
                ?: AnalyticsTracker().also { analyticsTracker = it }
    }

}
