/*
 * Carries the pickup addresses read from "pickup_addresses"; pickupAddresses is null when data is
 * missing, as in a cache = true answer.
 */
package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.PickupAddress

class PickupAddressesResponse : BaseResponse<PickupAddressesResponse.Data>() {
    val pickupAddresses: List<PickupAddress>?
        get() = data?.pickupAddresses

    class Data {
        @SerializedName("pickup_addresses")
        var pickupAddresses: List<PickupAddress>? = null
    }
}
