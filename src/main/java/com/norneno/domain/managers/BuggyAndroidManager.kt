package com.norneno.domain.managers

import android.content.Context
import android.content.res.Resources
import com.norneno.R

/**
 * Some devices start the app with its resources missing (a broken install or an update applied
 * while the old process was alive); every screen would then crash on its first lookup.
 */
object BuggyAndroidManager {

    fun isBuggyAndroid(context: Context): Boolean {
        val resources: Resources? = context.resources
        if (resources == null) {
            CrashlyticsManager.logMessage("Buggy Android: resources are null")
            return true
        }
        return try {
            resources.getString(R.string.app_name)
            false
        } catch (e: Resources.NotFoundException) {
            CrashlyticsManager.logThrowable(e)
            true
        }
    }
}
