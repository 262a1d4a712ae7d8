/*
 * Gson-mapped district with its id and name; name defaults to empty.
 */
package com.norneno.data.dto.locations

import com.google.gson.annotations.SerializedName

class District {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("name")
    var name: String = ""
}
