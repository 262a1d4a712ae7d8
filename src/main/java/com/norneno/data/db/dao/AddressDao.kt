package com.norneno.data.db.dao

import com.norneno.data.db.dto.Address
import com.norneno.domain.managers.CrashlyticsManager
import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.support.ConnectionSource
import java.sql.SQLException

class AddressDao @Throws(SQLException::class) constructor(connectionSource: ConnectionSource) :
  BaseDaoImpl<Address, Int>(connectionSource, Address::class.java) {

  /**
   * createOrUpdate inserts or overwrites by id; a failure is only logged.
   */
  fun addAddress(address: Address) {
    try {
      createOrUpdate(address)
    } catch (e: SQLException) {
      CrashlyticsManager.logThrowable(e)
    }

  }

  fun getAddress(): Address {
    try {
      // The address is read from id 0; with no row (its save failed) an empty Address is returned.
      return queryForId(0) ?: Address()
    } catch (e: SQLException) {
      CrashlyticsManager.logThrowable(e)
      throw IllegalStateException("Don't work DB!")
    }

  }
}
