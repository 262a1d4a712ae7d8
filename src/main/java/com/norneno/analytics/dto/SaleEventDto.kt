/*
 * Tags a sales analytics event by its action alone, with no label.
 */
package com.norneno.analytics.dto

class SaleEventDto(action: String) : AbsEventDto(action) {
    override val category: String = "Sales"
}
