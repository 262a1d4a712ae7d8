/*
 * Carries one page of branch reviews under "feedbacks"; feedBacks is null when data or that list
 * is missing.
 */
package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.feedback.FeedBack

class FeedBackResponse : BaseResponse<FeedBackResponse.Data>() {
    val feedBacks: List<FeedBack>?
        get() = data?.feedBacks

    class Data {
        @SerializedName("feedbacks")
        var feedBacks: List<FeedBack>? = null
    }
}
