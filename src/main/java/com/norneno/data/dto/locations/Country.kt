package com.norneno.data.dto.locations

import com.google.gson.annotations.SerializedName

/**
 * A country with its cities, and the zone, money and phone formats and site address used while it
 * is chosen.
 */
class Country {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("name")
    var name: String = ""
    @SerializedName("zone")
    var zone: String? = null
    @SerializedName("currency")
    var currency: String? = null
    /**
     * "p" is the price and "c" the currency, e.g. "p c".
     */
    @SerializedName("cost_format")
    var costFormat: String? = null
    /**
     * Phone mask, one "_" per digit, e.g. "+7 (___) ___-__-__".
     */
    @SerializedName("phone_format")
    var phoneFormat: String? = null
    @SerializedName("phone_regex")
    var phoneRegular: String? = null
    @SerializedName("url")
    var url: String? = null
    @SerializedName("cities")
    var cityList: ArrayList<City>? = null
}
