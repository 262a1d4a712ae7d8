/*
 * ORMLite row of the "settings" table, pairing a primary-key string with a string value.
 */
package com.norneno.data.db.dto

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "settings")
class SettingsDto {

    @DatabaseField(id = true, columnName = "key")
    lateinit var key: String

    @DatabaseField(columnName = "value")
    lateinit var value: String
}
