package com.norneno.data.dto

import java.io.Serializable

/**
 * The five activity kinds, Serializable so a value can be passed in serialized form.
 */
enum class ActivityType : Serializable {
    FLOWERS,
    DELIVERY,
    FOOD_DELIVERY,
    PICKUP,
    CAFE
}
