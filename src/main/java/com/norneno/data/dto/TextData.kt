package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

/**
 * A checkout field: name is a TextDataModelName in lower case (e.g. "phone", "promo_code"),
 * group "address" marks the delivery address fields.
 */
class TextData(
    @SerializedName("name")
    var name: String = "",
    @SerializedName("required")
    var required: Boolean = false,
    @SerializedName("group")
    var group: String = ""
)
