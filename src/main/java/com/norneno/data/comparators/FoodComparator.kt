/*
 * Orders Food items ascending by index, returning -1, 0 or 1; equal indexes compare as 0.
 */
package com.norneno.data.comparators

import com.norneno.data.dto.foods.Food

class FoodComparator : Comparator<Food> {
  override fun compare(
    leftFood: Food,
    rightFood: Food
  ): Int {
    val ind1 = leftFood.index
    val ind2 = rightFood.index
    return if (ind1 < ind2) -1 else if (ind1 == ind2) 0 else 1
  }
}
