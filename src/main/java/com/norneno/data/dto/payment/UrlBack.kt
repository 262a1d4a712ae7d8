package com.norneno.data.dto.payment

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Where the payment page leads when the payment succeeds or fails.
 */
class UrlBack : Serializable {
    @SerializedName("success")
    var success: String? = null
    @SerializedName("fail")
    var fail: String? = null
}
