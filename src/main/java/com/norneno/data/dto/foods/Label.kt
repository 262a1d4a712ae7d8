package com.norneno.data.dto.foods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A badge shown on foods, e.g. "new" or "spicy".
 */
class Label : Serializable {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("name")
    var name: String? = null
    /**
     * Hex color such as "#FF0000".
     */
    @SerializedName("color")
    var color: String? = null
}
