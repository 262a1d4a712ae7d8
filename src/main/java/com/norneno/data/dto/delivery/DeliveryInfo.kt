package com.norneno.data.dto.delivery

import com.google.gson.annotations.SerializedName

/**
 * Delivery terms of the chosen branch and district, and the branch's working hours.
 */
class DeliveryInfo {
    @SerializedName("min_sum")
    var minSum: Int = 0
    @SerializedName("delivery_cost")
    var deliveryCost: Int = 0
    /**
     * Order sum from which delivery is free; 0 means never.
     */
    @SerializedName("min_sum_free_delivery")
    var minSumForFreeDelivery: Int = 0
    /**
     * Minutes.
     */
    @SerializedName("delivery_time")
    var timeDelivery: Int = 0
    @SerializedName("work_time")
    var workTime: List<WorkTime>? = null
}
