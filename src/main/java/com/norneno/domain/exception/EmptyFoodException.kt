package com.norneno.domain.exception

/**
 * A fresh menu response came without food items.
 */
class EmptyFoodException : Exception("Menu response has no food items")
