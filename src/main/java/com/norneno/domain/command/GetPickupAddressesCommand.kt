/*
 * Requests the pickup addresses of the stored branch and returns the response unchanged; each
 * branch id gets its own cache key.
 */
package com.norneno.domain.command

import android.content.Context

import com.norneno.data.ws.response.PickupAddressesResponse

import java.io.IOException

class GetPickupAddressesCommand(context: Context) : AbsCommand<PickupAddressesResponse>(PickupAddressesResponse::class.java, context) {

    override val cacheKey: String
        get() = "getPickupAddress $branchId"

    @Throws(IOException::class)
    override fun execute(): PickupAddressesResponse {
        val api = createServiceForMainUrl()
        // body()!! throws a NullPointerException when the call is unsuccessful and has no body.
        return api.getPickupAddresses(timestampValue, branchId).execute().body()!!
    }
}
