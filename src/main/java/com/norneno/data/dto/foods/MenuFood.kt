package com.norneno.data.dto.foods

/**
 * The menu as shown: top categories holding their subcategories and foods.
 */
class MenuFood(var categories: MutableList<CategoryFood>? = null)
