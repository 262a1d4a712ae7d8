/*
 * Tags an order analytics event; the parameter becomes the label and defaults to empty.
 */
package com.norneno.analytics.dto

class OrderEventDto(orderEvent: String, orderEventParam: String = "") : AbsEventDto(orderEvent, orderEventParam) {
    override val category: String = "Order"
}
