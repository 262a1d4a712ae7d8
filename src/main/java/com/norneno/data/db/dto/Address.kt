/*
 * ORMLite-mapped row of the "address" table that stores one address as separate nullable text
 * parts, keyed by an integer id that the code assigns itself instead of having it generated.
 */
package com.norneno.data.db.dto

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "address")
class Address {

    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0

    @DatabaseField(columnName = "street")
    var street: String? = null

    @DatabaseField(columnName = "home")
    var home: String? = null

    /**
     * The Kotlin name differs from its column: this property is saved as "block".
     */
    @DatabaseField(columnName = "block")
    var housing: String? = null

    @DatabaseField(columnName = "entrance")
    var entrance: String? = null

    @DatabaseField(columnName = "code")
    var code: String? = null

    @DatabaseField(columnName = "floor")
    var floor: String? = null

    @DatabaseField(columnName = "apartment")
    var apartment: String? = null
}
