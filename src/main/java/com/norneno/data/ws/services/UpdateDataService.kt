/*
 * Runs two background jobs on the IntentService worker thread, chosen by the intent action:
 * refreshing locations and updating statistics. The companion starters only set the matching
 * action and start the service. Dependencies are injected in onCreate before the controller is
 * attached, and the controller is detached in onDestroy. The location refresh blocks the worker
 * thread on a latch until its command calls back, so later intents wait until it finishes.
 */
package com.norneno.data.ws.services

import android.app.IntentService
import android.content.Context
import android.content.Intent

import com.norneno.data.db.DataBaseHelper
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.domain.Globals
import com.norneno.domain.background.callback.BaseLoadCallback
import com.norneno.domain.command.GetForcedLocationsCommand
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.managers.CrashlyticsManager
import com.norneno.domain.managers.LocationsManager
import com.norneno.domain.managers.StatisticManager

import java.util.concurrent.CountDownLatch

import javax.inject.Inject

class UpdateDataService : IntentService(UpdateDataService::class.java.name) {

    @Inject
    lateinit var dataBaseHelper: DataBaseHelper

    @Inject
    lateinit var norneNoController: NorneNoController

    /**
     * Injection has to come before attach because norneNoController is lateinit, and reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    override fun onCreate() {
        (application as Globals).appComponent.inject(this)
        super.onCreate()
        norneNoController.attach(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        norneNoController.detach()
    }

    companion object {

        fun startUpdateStatistic(context: Context) {
            val intent = Intent(context, UpdateDataService::class.java)
            intent.action = ACTION_UPDATE_STATISTIC
            context.startService(intent)
        }

        fun startRefreshLocation(context: Context) {
            val intent = Intent(context, UpdateDataService::class.java)
            intent.action = ACTION_UPDATE_LOCATIONS
            context.startService(intent)
        }
    }


    /**
     * A null intent, a missing or empty action, or an unknown action is ignored.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            val action = intent.action
            if (action != null && action.isNotEmpty()) {
                if (ACTION_UPDATE_LOCATIONS == action) {
                    updateLocations()
                } else if (ACTION_UPDATE_STATISTIC == action) {
                    updateStatistic()
                }
            }
        }
    }


    private fun updateLocations() {
        // A count of 1 lets exactly one callback release the wait, whether it reports success or
        // error.
        val countDownLatch = CountDownLatch(1)
        val command = GetForcedLocationsCommand(this)
        val callback = BaseLoadCallback<LocationsResponse>()
        callback.setOnError { CrashlyticsManager.logThrowable(it); countDownLatch.countDown() }
        callback.setOnSuccess { locations ->
            if (locations.isError.not()) {
                startLocationManager(locations)
            }
            countDownLatch.countDown()
        }
        norneNoController.execute(command, callback)
        // Keep the worker thread alive until the command reports back
        try {
            countDownLatch.await()
        } catch (e: InterruptedException) {
            CrashlyticsManager.logThrowable(e)
        }
    }

    private fun startLocationManager(locations: LocationsResponse) {
        val locationsManager = LocationsManager(locations, dataBaseHelper)
        locationsManager.checkActual(this)
    }

    private fun updateStatistic() {
        val statisticManager = StatisticManager(this, norneNoController)
        // StatisticManager.run is called directly, so its work runs on this service's worker
        // thread.
        statisticManager.run()
    }
}

private const val ACTION_UPDATE_LOCATIONS = "ACTION_UPDATE_LOCATIONS"
private const val ACTION_UPDATE_STATISTIC = "ACTION_UPDATE_STATISTIC"
