package com.norneno.domain.managers

import android.content.Context
import com.norneno.data.SharedPrefUtil
import com.norneno.data.ws.response.SendStaticResponse
import com.norneno.domain.background.callback.BaseLoadCallback
import com.norneno.domain.command.RegisterApplicationCommand
import com.norneno.domain.controller.NorneNoController
import java.util.concurrent.CountDownLatch

/**
 * Sends the registration and statistics (push token, zone, chain and branch) for the saved location
 * again, e.g. after the push token was refreshed. Runs on the service's worker thread and blocks
 * until the backend answers, since the service detaches the controller once it is done.
 */
class StatisticManager(private val context: Context, private val controller: NorneNoController) {

    fun run() {
        val command = RegisterApplicationCommand(
                context,
                SharedPrefUtil.getZone(context),
                SharedPrefUtil.getChainId(context),
                SharedPrefUtil.getBranchId(context)
        )
        val countDownLatch = CountDownLatch(1)
        val callback = BaseLoadCallback<SendStaticResponse>()
        callback.setOnError { CrashlyticsManager.logThrowable(it); countDownLatch.countDown() }
        callback.setOnSuccess { countDownLatch.countDown() }
        controller.execute(command, callback)
        try {
            countDownLatch.await()
        } catch (e: InterruptedException) {
            CrashlyticsManager.logThrowable(e)
        }
    }
}
