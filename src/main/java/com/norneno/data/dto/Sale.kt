package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A promotion read by Gson, with each JSON key mapped through SerializedName.
 */
data class Sale (
    @SerializedName("id")
    val saleId: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("image")
    var imageUrl: String?,
    @SerializedName("description")
    val description: String
) : Serializable {
    /**
     * It is declared in the body, so it is left out of equals, hashCode, copy and toString.
     */
    var isShowDetail: Boolean = false
}
