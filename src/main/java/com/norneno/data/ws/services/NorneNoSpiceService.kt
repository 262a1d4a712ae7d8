/*
 * Configures the RoboSpice request service with a cache manager that holds one JSON file persister
 * per response class, and with three worker threads. On Android O and later it also gives the
 * service's default notification a low-importance channel of its own.
 */
package com.norneno.data.ws.services

import android.annotation.TargetApi
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.norneno.R
import com.norneno.data.ws.persister.GsonObjectPersister
import com.norneno.data.ws.response.FoodItemsResponse
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.data.ws.response.PickupAddressesResponse
import com.norneno.data.ws.response.SalesResponse
import com.octo.android.robospice.SpiceService
import com.octo.android.robospice.persistence.CacheManager

class NorneNoSpiceService : SpiceService() {

    override fun createCacheManager(application: Application): CacheManager {
        val cacheManager = CacheManager()

        // Each persister serves only its own class, so a response type missing from this list has
        // no persister in this cache manager.
        cacheManager.addPersister(GsonObjectPersister(application, LocationsResponse::class.java))
        cacheManager.addPersister(GsonObjectPersister(application, SalesResponse::class.java))
        cacheManager.addPersister(GsonObjectPersister(application, PickupAddressesResponse::class.java))
        cacheManager.addPersister(GsonObjectPersister(application, FoodItemsResponse::class.java))

        return cacheManager
    }

    override fun getThreadCount(): Int {
        return THREAD_COUNT
    }

    override fun createDefaultNotification(): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
            // From Android O a notification needs an existing channel. createChannel runs first,
            // and the app icon serves as the small icon.
            return Notification.Builder(this, CHANNEL_ID).setSmallIcon(applicationInfo.icon).build()
        } else {

            return super.createDefaultNotification()
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannel() {
        val name = getString(R.string.app_name)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // IMPORTANCE_LOW keeps this network-work notification from making a sound.
        val notificationChannel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW)
        notificationManager.createNotificationChannel(notificationChannel)
    }
}

/**
 * Returned by getThreadCount as the number of request threads.
 */
private const val THREAD_COUNT = 3
private const val CHANNEL_ID = "Network"
