/*
 * Answer to a sent review; isSuccess is false unless data is present with "success" set to true.
 */
package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName

class SendFeedBackResponse : BaseResponse<SendFeedBackResponse.Data>() {
    val isSuccess: Boolean
        get() = data?.isSuccess == true

    class Data {
        @SerializedName("success")
        var isSuccess: Boolean = false
    }
}
