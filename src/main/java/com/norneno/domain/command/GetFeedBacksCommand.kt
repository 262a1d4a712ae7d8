package com.norneno.domain.command

import android.content.Context

import com.norneno.data.ws.response.FeedBackResponse
import com.norneno.domain.managers.ImageUrlManager

import java.io.IOException

/**
 * One page of the branch reviews: up to limit reviews older than lastId, or the newest ones when
 * lastId is null.
 */
class GetFeedBacksCommand(context: Context, private val limit: Int, private val lastId: Int?)
    : AbsCommand<FeedBackResponse>(FeedBackResponse::class.java, context) {

    @Throws(IOException::class)
    override fun execute(): FeedBackResponse {
        val api = createServiceForMainUrl()
        val feedBackResponse = api.getFeedBacks(timestampValue, branchId, lastId, limit).execute().body()!!
        if (!feedBackResponse.isError) {
            processFeedBackResponse(feedBackResponse)
        }
        return feedBackResponse
    }

    // Relative photo names are resolved against the reviews image folder of the branch.
    private fun processFeedBackResponse(feedBackResponse: FeedBackResponse) {
        val imageUrl = ImageUrlManager.getFullFeedBackImgUrl(context)
        feedBackResponse.feedBacks?.forEach { feedBack ->
            feedBack.image = ImageUrlManager.normalizeUrl(imageUrl, feedBack.image)
        }
    }
}
