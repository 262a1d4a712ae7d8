package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName

/**
 * enable: orders for a later time are possible; always: every order is a pre-order; onlyWork:
 * pre-orders are bound to the working hours; minTime: least lead time in minutes, 0 for the
 * delivery time.
 */
class PreOrderSettings {
    @SerializedName("enable")
    var enable: Boolean = false
    @SerializedName("always")
    var always: Boolean = false
    @SerializedName("only_work")
    var onlyWork: Boolean = false
    @SerializedName("min_time")
    var minTime: Int = 0
}

fun isAlways(preOrderSettings: PreOrderSettings?): Boolean = preOrderSettings?.always == true

fun isEnable(preOrderSettings: PreOrderSettings?): Boolean = preOrderSettings?.enable == true

fun isOnlyWork(preOrderSettings: PreOrderSettings?): Boolean = preOrderSettings?.onlyWork == true

/**
 * A closed shop offers the pre-order only when it is enabled and not limited to working hours.
 */
fun isOfferedWhenClosed(preOrderSettings: PreOrderSettings?): Boolean =
        isEnable(preOrderSettings) && !isOnlyWork(preOrderSettings)

fun getMinTime(preOrderSettings: PreOrderSettings?): Int = preOrderSettings?.minTime ?: 0
