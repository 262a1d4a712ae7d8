/*
 * Carries one page of the user's notifications under "notifications"; the getter gives null when
 * data or the list is missing.
 */
package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.Notification

class NotificationResponse : BaseResponse<NotificationResponse.Data>() {
    val notifications: List<Notification>?
        get() = data?.notifications

    class Data {
        @SerializedName("notifications")
        var notifications: List<Notification>? = null
    }
}
