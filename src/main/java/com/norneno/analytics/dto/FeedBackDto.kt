/*
 * Tags a feedback analytics event by its action alone, with no label.
 */
package com.norneno.analytics.dto

class FeedBackDto(action: String) : AbsEventDto(action) {
    override val category: String = "FeedBack"
}
