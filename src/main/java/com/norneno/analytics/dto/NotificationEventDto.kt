/*
 * Tags a notifications analytics event by its action alone, with no label.
 */
package com.norneno.analytics.dto

class NotificationEventDto(action: String) : AbsEventDto(action) {
    override val category: String = "Notifications"
}
