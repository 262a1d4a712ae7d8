/*
 * Gson-mapped notification with id, title, text and date; every field but id may be null.
 */
package com.norneno.data.dto

import com.google.gson.annotations.SerializedName
import java.util.Date

class Notification {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("title")
    var title: String? = null
    @SerializedName("text")
    var text: String? = null
    @SerializedName("date")
    var date: Date? = null
}
