package com.norneno.data.dto.foods

import com.google.gson.annotations.SerializedName

/**
 * The first part says how many different modifiers of a group may be taken (all or one), the
 * second how many units of each (one or unlimited).
 */
enum class SelectType {
    @SerializedName("all_one")
    ALL_ONE,
    @SerializedName("one_one")
    ONE_ONE,
    @SerializedName("all_unlimited")
    ALL_UNLIMITED,
    @SerializedName("one_unlimited")
    ONE_UNLIMITED
}
