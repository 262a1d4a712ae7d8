/*
 * Grows or shrinks a food's uniqueParameters list: incParameter appends a clone of chosenParameter
 * stamped with a millisecond-based id, and decParameter drops the last entry.
 */
package com.norneno.presentation.feature.menu.manager

import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter

private const val PREFIX_ID = "ID_"

object UniqueParametersManager {

    fun incParameter(food: Food) {
        food.uniqueParameters.add(food.cloneParameter())
    }

    fun decParameter(food: Food) {
        // On an empty list the index is -1, and removeAt throws.
        food.uniqueParameters.removeAt(food.uniqueParameters.size - 1)
    }

    private fun Food.cloneParameter(): FoodParameter = chosenParameter.clone().apply {
        generateUniqueId = PREFIX_ID + System.currentTimeMillis()
        if (isHaveModifier) {
            categoryModifiers = chosenParameter.categoryModifiers!!.map { it.clone() }.toList()
        }
    }

}
