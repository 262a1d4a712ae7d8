/*
 * Carries one page of the user's orders under "orders"; orders is null whenever data or that list
 * is.
 */
package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.history.Order

class OrderHistoryResponse : BaseResponse<OrderHistoryResponse.Data>() {
    val orders: List<Order>?
        get() = data?.orders

    class Data {
        @SerializedName("orders")
        var orders: List<Order>? = null
    }
}
