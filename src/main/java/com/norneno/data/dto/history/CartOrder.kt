/*
 * Money totals and items of a past order; items stay an empty list when the field is absent.
 */
package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CartOrder : Serializable {
    @SerializedName("items")
    var items: List<CartOrderItem> = emptyList()
    @SerializedName("delivery_cost")
    var deliveryCost: Double = 0.0
    @SerializedName("discount")
    var discount: Double = 0.0
    @SerializedName("total_cost")
    var totalCost: Double = 0.0
}
