/*
 * Loads the user row at id 0 and attaches the address read from AddressDao; saving writes the user
 * first and then its address. getUser never returns null: a missing row or a query error gives a
 * new User().
 */
package com.norneno.data.db.dao

import com.norneno.data.db.dto.User
import com.norneno.domain.managers.CrashlyticsManager
import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.support.ConnectionSource
import java.sql.SQLException

class UserDao @Throws(SQLException::class) constructor(
  connectionSource: ConnectionSource,
  private val addressDao: AddressDao
) : BaseDaoImpl<User, Int>(connectionSource, User::class.java) {

  fun saveUser(user: User) {
    try {
      createOrUpdate(user)
      // Reached only when the user write succeeded; AddressDao logs its own write errors and does
      // not throw them.
      addressDao.addAddress(user.address)
    } catch (e: SQLException) {
      CrashlyticsManager.logThrowable(e)
    }

  }

  fun getUser(): User {
    try {
      val user = queryForId(0)
      return user?.apply { this.address = addressDao.getAddress() } ?: User()
    } catch (e: SQLException) {
      CrashlyticsManager.logThrowable(e)
    }

    return User()
  }
}
