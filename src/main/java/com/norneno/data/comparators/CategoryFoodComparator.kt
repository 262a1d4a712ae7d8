/*
 * Orders CategoryFood items ascending by their index, returning -1, 0 or 1, so index 1 sorts
 * before index 3.
 */
package com.norneno.data.comparators

import com.norneno.data.dto.foods.CategoryFood

class CategoryFoodComparator : Comparator<CategoryFood> {
  override fun compare(leftCategoryFood: CategoryFood, rightCategoryFood: CategoryFood): Int {
    val ind1 = leftCategoryFood.index
    val ind2 = rightCategoryFood.index
    return if (ind1 < ind2) -1 else if (ind1 == ind2) 0 else 1
  }
}
