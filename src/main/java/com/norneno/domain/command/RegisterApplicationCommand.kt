package com.norneno.domain.command

import android.content.Context

import com.norneno.data.SharedPrefUtil
import com.norneno.data.ws.response.SendStaticResponse
import com.norneno.domain.managers.ImageUrlManager
import com.norneno.domain.managers.PushTokenManager
import com.norneno.domain.utility.DomainUtils

import java.io.IOException

/**
 * Registers this installation with the chosen chain and branch, together with its push token. On
 * success the location becomes the saved one and the user id the server gives is kept.
 */
class RegisterApplicationCommand(context: Context,
                                 private val zone: String,
                                 private val chainId: Int,
                                 private val newBranchId: Int)
    : AbsCommand<SendStaticResponse>(SendStaticResponse::class.java, context) {

    @Throws(IOException::class)
    override fun execute(): SendStaticResponse {
        // Blocks while the token is fetched; execute runs off the main thread.
        val pushToken = PushTokenManager(context).registerDevice()
        val versionCode = DomainUtils.getCurrentAppVersionCode(context)
        val api = createServiceForMainUrl()
        val response = api.registerApplication(zone, chainId, newBranchId, userId, pushToken, versionCode).execute().body()!!
        if (!response.isError) {
            saveRegistration(response)
        }
        return response
    }

    private fun saveRegistration(response: SendStaticResponse) {
        SharedPrefUtil.saveChainId(context, chainId)
        SharedPrefUtil.saveBranchId(context, newBranchId)
        if (response.userId > 0) {
            SharedPrefUtil.saveUserId(context, response.userId)
        }
        // Image paths are built from zone, chain and branch.
        ImageUrlManager.resetPaths()
    }
}
