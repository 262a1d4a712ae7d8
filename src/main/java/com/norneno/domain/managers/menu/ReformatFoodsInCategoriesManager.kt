package com.norneno.domain.managers.menu

import com.norneno.data.comparators.CategoryFoodComparator
import com.norneno.data.comparators.FoodComparator
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.MenuFood

/**
 * Builds the menu tree from the flat lists: foods go into their categories (taking the category's
 * price and discount flags), categories into their parents, both in the server's order. Categories
 * with nothing to show are left out.
 */
class ReformatFoodsInCategoriesManager {

    fun run(foods: List<Food>, categories: List<CategoryFood>): MenuFood {
        val sortedCategories = categories.sortedWith(CategoryFoodComparator())
        val sortedFoods = foods.sortedWith(FoodComparator())
        val ids = sortedCategories.map { it.id }.toSet()

        for (category in sortedCategories) {
            category.foods = sortedFoods.filter { it.categoryId == category.id }
            category.foods!!.forEach { food ->
                food.inPrice = category.isInPrice
                food.inDiscount = category.isInDiscounts
            }
        }
        for (category in sortedCategories) {
            category.subCategories = sortedCategories.filter { it.parentId == category.id && it !== category }
        }

        val topCategories = sortedCategories.filter { it.parentId !in ids || it.parentId == it.id }
        return MenuFood(removeEmpty(topCategories).toMutableList())
    }

    private fun removeEmpty(categories: List<CategoryFood>): List<CategoryFood> =
            categories.filter { category ->
                category.subCategories = removeEmpty(category.subCategories.orEmpty())
                category.foods.orEmpty().isNotEmpty() || category.subCategories.orEmpty().isNotEmpty()
            }
}
