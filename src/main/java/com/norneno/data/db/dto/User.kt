/*
 * ORMLite row of the "user" table that also carries an Address, exposing both through one keyed
 * accessor pair. Callers name a form field with a TextDataModelName constant, and setData and
 * getData route it to the matching user or address property. Editing code can therefore write any
 * field generically, without knowing which object owns it.
 */
package com.norneno.data.db.dto

import com.norneno.presentation.feature.personalinfo.model.TextDataModelName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "user")
class User {

    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0

    @DatabaseField(columnName = "name")
    var name: String? = null

    @DatabaseField(columnName = "email")
    var email: String? = null

    @DatabaseField(columnName = "phone")
    var phone: String? = null

    @DatabaseField(columnName = "discount")
    var discount: String? = null

    @DatabaseField(columnName = "promo_code")
    var promoCode: String? = null

    var address = Address()


    /**
     * The else branch catches COMMENT, CHANGE and PERSONS, which have no property here, so those
     * values are dropped silently.
     */
    fun setData(dataModelName: TextDataModelName, value: String) {
        when (dataModelName) {
            TextDataModelName.NAME -> this.name = value
            TextDataModelName.PHONE -> this.phone = value
            TextDataModelName.EMAIL -> this.email = value
            TextDataModelName.STREET -> this.address.street = value
            TextDataModelName.HOME -> this.address.home = value
            TextDataModelName.HOUSING -> this.address.housing = value
            TextDataModelName.ENTRANCE -> this.address.entrance = value
            TextDataModelName.CODE -> this.address.code = value
            TextDataModelName.FLOOR -> this.address.floor = value
            TextDataModelName.APARTMENT -> this.address.apartment = value
            TextDataModelName.DISCOUNT -> this.discount = value
            TextDataModelName.PROMO_CODE -> this.promoCode = value
            else -> {

            }
        }
    }

    /**
     * This reads back the same mapping setData writes, and COMMENT, CHANGE and PERSONS always give
     * null. The when has no else, so adding a constant to TextDataModelName stops this compiling
     * until the constant is handled here.
     */
    fun getData(dataModelName: TextDataModelName): String? {
        return when (dataModelName) {
            TextDataModelName.NAME -> this.name
            TextDataModelName.PHONE -> this.phone
            TextDataModelName.EMAIL -> this.email
            TextDataModelName.STREET -> this.address.street
            TextDataModelName.HOME -> this.address.home
            TextDataModelName.HOUSING -> this.address.housing
            TextDataModelName.ENTRANCE -> this.address.entrance
            TextDataModelName.CODE -> this.address.code
            TextDataModelName.FLOOR -> this.address.floor
            TextDataModelName.APARTMENT -> this.address.apartment
            TextDataModelName.DISCOUNT -> this.discount
            TextDataModelName.PROMO_CODE -> this.promoCode
            TextDataModelName.COMMENT -> null
            TextDataModelName.CHANGE -> null
            TextDataModelName.PERSONS -> null
        }
    }
}
