/*
 * Keeps every Crashlytics call behind one object, so callers never touch the static API.
 */
package com.norneno.domain.managers

import com.crashlytics.android.Crashlytics

/**
 * Key names under which setAppName stores its two values on reports.
 */
private const val KEY_APP_NAME = "app_name"
private const val KEY_ZONE_ID = "zone_id"

/**
 * Forwards non-fatal errors, breadcrumbs and keys to Crashlytics, which Fabric starts in Globals.
 */
object CrashlyticsManager {

    fun logThrowable(throwable: Throwable) {
        Crashlytics.logException(throwable)
    }

    fun logMessage(message: String) {
        Crashlytics.log(message)
    }

    fun setAppName(appName: String, zoneId: String) {
        Crashlytics.setString(KEY_APP_NAME, appName)
        Crashlytics.setString(KEY_ZONE_ID, zoneId)
    }

    fun setUserId(id: String) {
        Crashlytics.setUserIdentifier(id)
    }
}
