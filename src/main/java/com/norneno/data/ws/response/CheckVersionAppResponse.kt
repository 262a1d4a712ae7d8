package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName

class CheckVersionAppResponse : BaseResponse<CheckVersionAppResponse.Data>() {
    /**
     * Newest published version code.
     */
    val versionCode: Int
        get() = data?.versionCode ?: 0

    /**
     * Versions below this one must update.
     */
    val minVersionCode: Int
        get() = data?.minVersionCode ?: 0

    val message: String?
        get() = data?.message

    class Data {
        @SerializedName("version_code")
        var versionCode: Int = 0
        @SerializedName("min_version_code")
        var minVersionCode: Int = 0
        @SerializedName("message")
        var message: String? = null
    }
}
