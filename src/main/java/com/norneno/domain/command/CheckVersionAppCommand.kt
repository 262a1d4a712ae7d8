package com.norneno.domain.command

import android.content.Context

import com.norneno.data.ws.response.CheckVersionAppResponse
import com.norneno.domain.utility.DomainUtils

import java.io.IOException

import javax.inject.Inject

/**
 * Asks whether this build of the app is still supported or should be updated.
 */
class CheckVersionAppCommand @Inject
constructor(context: Context) : AbsCommand<CheckVersionAppResponse>(CheckVersionAppResponse::class.java, context) {

    @Throws(IOException::class)
    override fun execute(): CheckVersionAppResponse {
        val api = createServiceForMainUrl()
        val versionCode = DomainUtils.getCurrentAppVersionCode(context)
        return api.checkVersionApp(timestampValue, branchId, versionCode).execute().body()!!
    }
}
