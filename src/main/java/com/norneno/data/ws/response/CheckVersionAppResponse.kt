package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName

/**
 * The server compares the version code the app sent with the published ones.
 */
class CheckVersionAppResponse : BaseResponse<CheckVersionAppResponse.Data>() {

    /**
     * A newer version is published.
     */
    val isNeedUpdate: Boolean
        get() = data?.isNeedUpdate == true

    /**
     * This version is no longer supported: the update can't be put off.
     */
    val isForceUpdate: Boolean
        get() = data?.isForceUpdate == true

    val message: String?
        get() = data?.message

    class Data {
        @SerializedName("need_update")
        var isNeedUpdate: Boolean = false
        @SerializedName("force_update")
        var isForceUpdate: Boolean = false
        @SerializedName("message")
        var message: String? = null
    }
}
