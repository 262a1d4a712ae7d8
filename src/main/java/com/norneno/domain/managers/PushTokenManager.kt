/*
 * Obtains a GCM registration token through InstanceID. It returns an empty string when Google Play
 * services is unavailable. It also returns an empty string after logging an IOException or
 * SecurityException thrown by the token request.
 */
package com.norneno.domain.managers

import android.content.Context

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.iid.InstanceID

import java.io.IOException

class PushTokenManager(private val context: Context) {

    fun registerDevice(): String {
        return if (isExistsPlayServices().not()) {
            ""
        } else try {
            val instanceID = InstanceID.getInstance(context)
            instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM")
        } catch (e: IOException) {
            CrashlyticsManager.logThrowable(e)
            ""
        } catch (e: SecurityException) {
            CrashlyticsManager.logThrowable(e)
            ""
        }
    }

    private fun isExistsPlayServices(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context)
        // Any result other than SUCCESS counts as unavailable, including results the user could
        // resolve.
        return resultCode == ConnectionResult.SUCCESS
    }
}
