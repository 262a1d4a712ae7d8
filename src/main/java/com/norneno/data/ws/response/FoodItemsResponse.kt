/*
 * Holds a JSON response whose Data payload is filled from the snake_case keys named in
 * @SerializedName. The outer properties pass straight through to that payload.
 */
package com.norneno.data.ws.response

import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.data.dto.settings.RegionalSettings
import com.google.gson.annotations.SerializedName

class FoodItemsResponse : BaseResponse<FoodItemsResponse.Data>() {

    /**
     * Every getter uses data!!, so it throws NullPointerException when the response carried no
     * data, even though each field is nullable.
     */
    val regionalSettings: RegionalSettings?
        get() = data!!.regionalSettings

    val deliveryInfo: DeliveryInfo?
        get() = data!!.deliveryInfo

    val categories: List<CategoryFood>?
        get() = data!!.categoryFoods

    val items: List<Food>?
        get() = data!!.items

    val modifiers: List<CategoryModifiers>?
        get() = data!!.categoryModifiers

    val labels: List<Label>?
        get() = data!!.labels

    class Data {
        @SerializedName("items")
        var items: List<Food>? = null
        @SerializedName("categories")
        var categoryFoods: List<CategoryFood>? = null
        /**
         * The JSON key groups_modifiers fills categoryModifiers, which is exposed outside as
         * modifiers.
         */
        @SerializedName("groups_modifiers")
        var categoryModifiers: List<CategoryModifiers>? = null
        @SerializedName("regional_settings")
        var regionalSettings: RegionalSettings? = null
        @SerializedName("delivery_info")
        var deliveryInfo: DeliveryInfo? = null
        @SerializedName("labels")
        var labels: List<Label>? = null
    }
}
