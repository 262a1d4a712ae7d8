package com.norneno.domain.command

import android.content.Context

import com.google.gson.JsonObject
import com.norneno.data.ws.response.SendWebOrderResponse

import java.io.IOException

/**
 * Sends an order paid online; the answer's transactionId opens the payment page.
 */
class SendWebOrderCommand(context: Context, private val order: JsonObject)
    : AbsCommand<SendWebOrderResponse>(SendWebOrderResponse::class.java, context) {

    @Throws(IOException::class)
    override fun execute(): SendWebOrderResponse {
        val api = createServiceForMainUrl()
        return api.sendWebOrder(branchId, districtId, userId, order).execute().body()!!
    }
}
