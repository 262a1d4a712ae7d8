package com.norneno.data.dto.feedback

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A review; image is a file name under the feedback image folder or a full url, answer the
 * branch's reply.
 */
class FeedBack {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("name")
    var name: String? = null
    @SerializedName("text")
    var text: String? = null
    @SerializedName("type")
    var type: FeedBackType? = null
    @SerializedName("date")
    var date: Date? = null
    @SerializedName("image")
    var image: String? = null
    @SerializedName("answer")
    var answer: String? = null
}
