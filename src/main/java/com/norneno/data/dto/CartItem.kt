/*
 * Builds a cart entry by copying a source Food into a new Food that holds only the chosen
 * parameter. The entry's quantity is the number of unique parameters collected, taken from either
 * the one passed in or the source's own list.
 */
package com.norneno.data.dto

import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter

import java.io.Serializable

class CartItem(foodNew: Food, parameter: FoodParameter? = null) : Serializable {
    val food: Food = Food()
    /**
     * For example, two entries in uniqueParameters give a count of 2.
     */
    val count: Int
        get() = food.uniqueParameters.size

    val foodParameterId: Int
    val foodParameter: FoodParameter
        get() = food.chosenParameter

    val uniqueParameters: List<FoodParameter>
        get() = food.uniqueParameters

    val isInPrice: Boolean
    val isInDiscount: Boolean

    init {

        // The parameters list must not be null. With several options the chosen one is appended,
        // so "Pizza" with "Large" becomes "Pizza (Large)".
        if (foodNew.parameters!!.size > 1) {
            food.name = foodNew.name + " (" + foodNew.chosenParameter.description + ")"
        } else {
            food.name = foodNew.name
        }

        this.foodParameterId = foodNew.chosenParameter.parameterId

        val parameterList: MutableList<FoodParameter> = ArrayList()
        parameterList.add(foodNew.chosenParameter.clone())
        food.parameters = parameterList

        // A given parameter is added alone; otherwise every one of the source's unique parameters
        // is taken.
        if (parameter != null) {
            food.uniqueParameters.add(parameter)
        } else {
            food.uniqueParameters.addAll(foodNew.uniqueParameters)
        }

        this.isInPrice = foodNew.isInPrice
        this.isInDiscount = foodNew.isInDiscount
    }
}
