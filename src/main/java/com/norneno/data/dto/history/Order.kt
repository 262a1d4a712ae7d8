package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * A past order of this application's user; status is one of the keys StatusOrderMapper knows.
 */
class Order : Serializable {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("number")
    var number: String? = null
    @SerializedName("date")
    var date: Date = Date()
    @SerializedName("status")
    var status: String? = null
    @SerializedName("address")
    var address: String? = null
    @SerializedName("payment")
    var payment: String? = null
    @SerializedName("is_pickup")
    var isPickup: Boolean = false
    @SerializedName("cart")
    var cartOrder: CartOrder = CartOrder()
}
