package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName

/**
 * Envelope of every answer. The app sends back the timestamp of its cached copy; when nothing has
 * changed since then the server answers with cache = true and no data.
 */
open class BaseResponse<T> {
    @SerializedName("error")
    var isError: Boolean = false
    @SerializedName("error_code")
    var errorCode: Int = 0
    @SerializedName("error_message")
    var errorMessage: String? = null
    @SerializedName("cache")
    var isCache: Boolean = false
    @SerializedName("timestamp")
    var timestampLong: Long = 0
    @SerializedName("data")
    var data: T? = null
}
