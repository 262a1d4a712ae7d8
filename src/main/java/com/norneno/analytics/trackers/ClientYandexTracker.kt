/*
 * Adapts YandexMetrica to IAnalyticsTracker: init resolves a key and activates the library, and
 * the activated flag then gates screen and event calls, which otherwise do nothing.
 */
package com.norneno.analytics.trackers

import android.app.Activity
import android.app.Application
import com.norneno.R
import com.norneno.analytics.dto.IEventDto
import com.norneno.data.db.dao.SettingsDao
import com.yandex.metrica.YandexMetrica

class ClientYandexTracker : IAnalyticsTracker {
    private var activated = false

    override fun init(application: Application, settingsDao: SettingsDao) {
        val dynamicKey = settingsDao.getSettings()?.settings?.analyticsSettings?.yandexKey
        // The key from stored settings comes first; if it is null or empty, the bundled resource
        // string is used. An empty result leaves the library inactive and activated false.
        val key = dynamicKey.takeIf { !it.isNullOrEmpty() } ?: run {
            application.getString(R.string.app_metrica_analytics_key)
        }

        if (!key.isNullOrEmpty()) {
            // activated is set only after activation and both configuration calls have run, so the
            // tracking methods stay off if any of them throws.
            YandexMetrica.activate(application, key)
            YandexMetrica.setCollectInstalledApps(true);
            YandexMetrica.enableActivityAutoTracking(application);
            activated = true
        }
    }

    override fun trackStartScreen(screenName: String, activity: Activity) {
        if (activated) {
            YandexMetrica.onResumeActivity(activity)
        }
    }

    override fun trackStopScreen(screenName: String, activity: Activity) {
        if (activated) {
            YandexMetrica.onPauseActivity(activity)
        }
    }

    /**
     * Only the action is reported; the event's category and label are not passed on.
     */
    override fun trackEvent(event: IEventDto) {
        if (activated) {
            YandexMetrica.reportEvent(event.action)
        }
    }
}
