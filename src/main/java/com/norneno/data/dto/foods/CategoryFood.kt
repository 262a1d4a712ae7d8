package com.norneno.data.dto.foods

import com.google.gson.annotations.SerializedName
import com.norneno.presentation.base.view.expandablerecyclerview.model.IParent
import java.io.Serializable

/**
 * A menu category. parentId 0 marks a top category; subCategories and foods are filled on the
 * client from the flat lists of the menu.
 */
class CategoryFood : Serializable, IParent<Food> {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("parent_id")
    var parentId: Int = 0
    @SerializedName("name")
    var name: String? = null
    @SerializedName("image")
    var image: String? = null
    @SerializedName("in_price")
    var isInPrice: Boolean = true
    @SerializedName("in_discounts")
    var isInDiscounts: Boolean = true

    var index: Int = 0

    var subCategories: List<CategoryFood>? = null

    var foods: List<Food>? = null

    override val childList: List<Food>
        get() = foods ?: emptyList()
}
