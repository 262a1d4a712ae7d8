/*
 * One extra for a food parameter, with its unit cost and chosen count; a shallow clone is enough
 * because every field is a value.
 */
package com.norneno.data.dto.foods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Modifier : Serializable, Cloneable {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("name")
    var name: String? = null
    @SerializedName("cost")
    var cost: Double = 0.0
    @SerializedName("count")
    var count: Int = 0

    public override fun clone(): Modifier = super.clone() as Modifier
}
