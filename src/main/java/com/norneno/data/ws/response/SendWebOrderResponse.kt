/*
 * Answer to a web order; transactionId reads "transaction_id" and falls back to 0 when the answer
 * has no data.
 */
package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName

class SendWebOrderResponse : BaseResponse<SendWebOrderResponse.Data>() {
    /**
     * Opens the payment page: {country url}/payments/?transaction_id=...
     */
    val transactionId: Int
        get() = data?.transactionId ?: 0

    class Data {
        @SerializedName("transaction_id")
        var transactionId: Int = 0
    }
}
