package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

class PickupAddress {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("name")
    var name: String? = null
    @SerializedName("address")
    var address: String = ""

    /**
     * "Name, address", or the address alone when there is no name.
     */
    val showingPickupAddress: String
        get() = if (name.isNullOrEmpty()) address else "$name, $address"
}
