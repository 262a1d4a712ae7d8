package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName

class SendStaticResponse : BaseResponse<SendStaticResponse.Data>() {
    /**
     * The id the server gave this installation; 0 when it gave none.
     */
    val userId: Int
        get() = data?.userId ?: 0

    class Data {
        @SerializedName("user_id")
        var userId: Int = 0
    }
}
