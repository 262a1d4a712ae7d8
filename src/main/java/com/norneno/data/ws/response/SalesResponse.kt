/*
 * Carries the sales under "sales" as an ArrayList; sales is null whenever data or the list is.
 */
package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.Sale

class SalesResponse : BaseResponse<SalesResponse.Data>() {
    val sales: ArrayList<Sale>?
        get() = data?.sales

    class Data {
        @SerializedName("sales")
        var sales: ArrayList<Sale>? = null
    }
}
