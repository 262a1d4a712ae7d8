package com.norneno.domain.managers

import android.app.Application
import android.content.Context
import com.norneno.data.ws.persister.GsonObjectPersister
import com.norneno.data.ws.response.FoodItemsResponse
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.data.ws.response.PickupAddressesResponse
import com.norneno.data.ws.response.SalesResponse
import javax.inject.Inject

/**
 * Runs once after the app version changes. Cached server answers were written by the old version's
 * classes and would be answered "unchanged" by their timestamps, so they are dropped and loaded
 * again.
 */
class ChangeVersionAppManager @Inject constructor(private val context: Context) {

    fun run(oldVersionCode: Int) {
        // A fresh install (no saved version) has no cache to drop.
        if (oldVersionCode <= 0) {
            return
        }
        clearCachedResponses()
    }

    private fun clearCachedResponses() {
        val application = context.applicationContext as Application
        listOf(
                GsonObjectPersister(application, LocationsResponse::class.java),
                GsonObjectPersister(application, SalesResponse::class.java),
                GsonObjectPersister(application, PickupAddressesResponse::class.java),
                GsonObjectPersister(application, FoodItemsResponse::class.java)
        ).forEach { it.removeAllDataFromCache() }
    }
}
