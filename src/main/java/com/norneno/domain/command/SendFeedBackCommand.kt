/*
 * Posts a text-only review for the saved branch and user, returning the answer unchanged.
 */
package com.norneno.domain.command

import android.content.Context

import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.ws.response.SendFeedBackResponse

import java.io.IOException

/**
 * Sends a review of the branch without a photo.
 */
class SendFeedBackCommand(context: Context, private val text: String, private val type: FeedBackType)
    : AbsCommand<SendFeedBackResponse>(SendFeedBackResponse::class.java, context) {

    @Throws(IOException::class)
    override fun execute(): SendFeedBackResponse {
        val api = createServiceForMainUrl()
        // The type is sent as its enum constant name, so renaming a FeedBackType constant changes
        // the request.
        return api.sendFeedBack(branchId, userId, text, type.name).execute().body()!!
    }
}
