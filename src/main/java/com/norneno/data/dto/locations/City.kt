package com.norneno.data.dto.locations

import com.google.gson.annotations.SerializedName

/**
 * A city is one branch of a chain: its id is the branch id.
 */
class City {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("chain_id")
    var chainId: Int = 0
    @SerializedName("name")
    var name: String = ""
    @SerializedName("districts")
    var districts: ArrayList<District>? = null
}
