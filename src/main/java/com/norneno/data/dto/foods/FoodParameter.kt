package com.norneno.data.dto.foods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One size or variant of a food, with its price and the modifier groups offered for it.
 */
class FoodParameter : Serializable, Cloneable {
    @SerializedName("id")
    var parameterId: Int = 0
    @SerializedName("description")
    var description: String? = null
    @SerializedName("cost")
    var cost: Double = 0.0
    /**
     * Ids of the groups_modifiers entries offered with this parameter.
     */
    @SerializedName("modifier_group_ids")
    var modifierGroupIds: List<Int>? = null

    var categoryModifiers: List<CategoryModifiers>? = null

    var generateUniqueId: String? = null

    /**
     * The copy gets its own modifier groups, so counts chosen on it don't touch the original.
     */
    public override fun clone(): FoodParameter {
        val parameter = super.clone() as FoodParameter
        parameter.categoryModifiers = categoryModifiers?.map { it.clone() }
        return parameter
    }
}
