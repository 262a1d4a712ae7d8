package com.norneno.domain.managers

import android.content.Context
import com.norneno.R
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.foods.SelectType

/**
 * Rules for choosing modifiers of one food unit. The select type's first part says how many
 * different modifiers of a group may be taken (all or one), the second how many units of each (one
 * or unlimited); maxCount limits the units of the whole group.
 */
class ModifiersManager {

    fun getModifiersCount(params: List<FoodParameter>): Int =
            params.sumOf { parameter -> parameter.categoryModifiers.orEmpty().sumOf { getCount(it) } }

    /**
     * Every required group has something chosen.
     */
    fun validateRequiredModifiers(param: FoodParameter): Boolean =
            param.categoryModifiers.orEmpty().none { it.isRequired && getCount(it) == 0 }

    /**
     * Null when the counts of every group keep to its rules, otherwise the text of the first
     * broken rule.
     */
    fun checkCountRequiresModifiers(context: Context, param: FoodParameter): String? {
        for (category in param.categoryModifiers.orEmpty()) {
            val chosen = category.modifiers.orEmpty().filter { it.count > 0 }
            val name = category.name.orEmpty()
            if (isOnlyOneModifier(category.selectType) && chosen.size > 1) {
                return context.getString(R.string.error_modifiers_only_one_in_group, name)
            }
            if (isOnlyOneUnit(category.selectType) && chosen.any { it.count > 1 }) {
                return context.getString(R.string.error_modifiers_once_in_group, name)
            }
            if (category.maxCount > 0 && getCount(category) > category.maxCount) {
                return context.getString(R.string.error_modifiers_max_count_in_group, name, category.maxCount)
            }
        }
        return null
    }

    /**
     * Returns 0 when one unit of the modifier was added, otherwise the id of the message saying
     * why not. In a group of one modifier taken once, choosing another one replaces the chosen.
     */
    fun addModifier(category: CategoryModifiers, modifier: Modifier, notify: (() -> Unit)?): Int {
        val selectType = category.selectType
        if (isOnlyOneUnit(selectType) && modifier.count > 0) {
            return R.string.error_modifier_only_once
        }
        val others = category.modifiers.orEmpty().filter { it !== modifier && it.count > 0 }
        if (isOnlyOneModifier(selectType) && others.isNotEmpty()) {
            if (selectType != SelectType.ONE_ONE) {
                return R.string.error_modifier_only_one
            }
            others.forEach { it.count = 0 }
        }
        if (category.maxCount > 0 && getCount(category) >= category.maxCount) {
            return R.string.error_modifier_max_count
        }
        modifier.count++
        notify?.invoke()
        return 0
    }

    fun removeModifier(modifier: Modifier, notify: (() -> Unit)?) {
        if (modifier.count > 0) {
            modifier.count--
        }
        notify?.invoke()
    }

    private fun getCount(category: CategoryModifiers): Int = category.modifiers.orEmpty().sumOf { it.count }

    private fun isOnlyOneModifier(selectType: SelectType): Boolean =
            selectType == SelectType.ONE_ONE || selectType == SelectType.ONE_UNLIMITED

    private fun isOnlyOneUnit(selectType: SelectType): Boolean =
            selectType == SelectType.ALL_ONE || selectType == SelectType.ONE_ONE
}
