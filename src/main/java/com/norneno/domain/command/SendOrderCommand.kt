package com.norneno.domain.command

import android.content.Context

import com.google.gson.JsonObject
import com.norneno.data.ws.response.SendOrderResponse

import java.io.IOException

/**
 * Sends an order paid in cash or on receipt to the saved branch and district.
 */
class SendOrderCommand(context: Context, private val order: JsonObject)
    : AbsCommand<SendOrderResponse>(SendOrderResponse::class.java, context) {

    @Throws(IOException::class)
    override fun execute(): SendOrderResponse {
        val api = createServiceForMainUrl()
        return api.sendOrder(branchId, districtId, userId, order).execute().body()!!
    }
}
