package com.norneno.domain.command

import android.content.Context

import com.norneno.data.ws.response.NotificationResponse

import java.io.IOException

/**
 * One page of the notifications sent to the user: up to limit older than lastId, or the newest ones
 * when lastId is null.
 */
class GetNotificationsCommand(context: Context, private val lastId: Int?, private val limit: Int)
    : AbsCommand<NotificationResponse>(NotificationResponse::class.java, context) {

    @Throws(IOException::class)
    override fun execute(): NotificationResponse {
        val api = createServiceForMainUrl()
        return api.getNotifications(timestampValue, branchId, userId, lastId, limit).execute().body()!!
    }
}
