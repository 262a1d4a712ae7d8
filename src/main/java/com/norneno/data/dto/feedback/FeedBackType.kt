package com.norneno.data.dto.feedback

import com.google.gson.annotations.SerializedName

enum class FeedBackType {
    @SerializedName("positive")
    POSITIVE,
    @SerializedName("negative")
    NEGATIVE
}
