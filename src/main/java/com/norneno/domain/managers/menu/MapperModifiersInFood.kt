package com.norneno.domain.managers.menu

import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food

/**
 * Gives every food parameter its own copies of the modifier groups it offers (an empty list when
 * it offers none).
 */
class MapperModifiersInFood {

    fun map(foods: List<Food>, modifiers: List<CategoryModifiers>?) {
        val groups = modifiers.orEmpty().associateBy { it.id }
        for (food in foods) {
            for (parameter in food.parameters.orEmpty()) {
                parameter.categoryModifiers = parameter.modifierGroupIds.orEmpty()
                        .mapNotNull { groups[it]?.clone() }
            }
        }
    }
}
