package com.norneno.data.dto.delivery

import com.google.gson.annotations.SerializedName

/**
 * Opening hours of one week day: day 1 is Monday, 7 Sunday; start and end as "HH:mm", an end
 * before the start runs past midnight.
 */
class WorkTime {
    @SerializedName("day")
    var day: Int = 0
    @SerializedName("start")
    var start: String = ""
    @SerializedName("end")
    var end: String = ""
}
