package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.foods.Modifier
import java.io.Serializable

/**
 * One ordered food parameter: id is the FoodParameter id, cost the price of one unit.
 */
class CartOrderItem : Serializable {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("name")
    var name: String? = null
    @SerializedName("count")
    var count: Int = 0
    @SerializedName("cost")
    var cost: Double = 0.0
    @SerializedName("modifiers")
    var modifiers: List<Modifier>? = null
}
