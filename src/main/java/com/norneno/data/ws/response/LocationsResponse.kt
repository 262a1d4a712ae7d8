/*
 * Carries the countries under "countries"; countries is null whenever data is, such as on an
 * unchanged cached answer.
 */
package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.locations.Country

class LocationsResponse : BaseResponse<LocationsResponse.Data>() {
    val countries: ArrayList<Country>?
        get() = data?.countries

    class Data {
        @SerializedName("countries")
        var countries: ArrayList<Country>? = null
    }
}
