package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.ActivityType
import com.norneno.data.dto.TextData
import com.norneno.data.dto.payment.Payment

/**
 * Settings of the chosen branch: what it sells, pre-order and pickup terms, discounts, the chat,
 * payment methods and the checkout fields.
 */
class RegionalSettings {
    @SerializedName("info")
    var info: Info? = null
    @SerializedName("pre_order")
    var preOrderSettings: PreOrderSettings? = null
    @SerializedName("pickup")
    var pickupSettings: PickupSettings? = null
    @SerializedName("discount")
    var discount: Discount? = null
    @SerializedName("chat")
    var chat: Chat? = null
    @SerializedName("payments")
    var payments: List<Payment>? = null
    @SerializedName("fields")
    var fields: List<TextData>? = null

    class Info {
        /**
         * HTML text of the about screen.
         */
        @SerializedName("about")
        var about: String? = null
        @SerializedName("mode")
        var mode: ActivityType? = null
        @SerializedName("phone")
        var phone: String? = null
    }

    class PickupSettings {
        @SerializedName("min_sum")
        var minSum: Double = 0.0
    }

    /**
     * Percent off the foods that take part in discounts; pickupPercent is added for pickup
     * orders.
     */
    class Discount {
        @SerializedName("percent")
        var percent: Double = 0.0
        @SerializedName("pickup_percent")
        var pickupPercent: Double = 0.0
    }

    /**
     * Chat widget keys, "site_id" and "widget_id".
     */
    class Chat {
        @SerializedName("fields")
        var fields: Map<String, String>? = null
    }
}
