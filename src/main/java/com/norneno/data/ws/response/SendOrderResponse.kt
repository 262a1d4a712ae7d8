/*
 * Answer to a sent order; orderId falls back to 0 when data is missing, and number is read only
 * through Data.
 */
package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName

class SendOrderResponse : BaseResponse<SendOrderResponse.Data>() {
    val orderId: Int
        get() = data?.orderId ?: 0

    class Data {
        @SerializedName("order_id")
        var orderId: Int = 0
        @SerializedName("number")
        var number: String? = null
    }
}
