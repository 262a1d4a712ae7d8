package com.norneno.domain.command

import android.content.Context

import com.norneno.data.ws.response.OrderHistoryResponse

import java.io.IOException

/**
 * One page of the user's orders, newest first: up to limit orders older than lastId, or the newest
 * ones when lastId is null.
 */
class GetOrderHistoryCommand(context: Context, private val lastId: Int?, private val limit: Int)
    : AbsCommand<OrderHistoryResponse>(OrderHistoryResponse::class.java, context) {

    @Throws(IOException::class)
    override fun execute(): OrderHistoryResponse {
        val api = createServiceForMainUrl()
        return api.getOrderHistory(timestampValue, branchId, userId, lastId, limit).execute().body()!!
    }
}
