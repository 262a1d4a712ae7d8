/*
 * Wraps one DataBase and turns an SQLException raised while getting a DAO into a logged
 * IllegalStateException, so callers need not catch SQLException.
 */
package com.norneno.data.db

import android.content.Context
import com.norneno.data.db.dao.SettingsDao
import com.norneno.data.db.dao.UserDao
import com.norneno.domain.managers.CrashlyticsManager
import java.sql.SQLException

class DataBaseHelper(
  context: Context
) {

  /**
   * Each helper builds its own DataBase, so two helpers keep separate DAO caches.
   */
  private val dataBase: DataBase = DataBase(context)

  fun getUserDao(): UserDao {
    return try {
      dataBase.getUserDao()
    } catch (e: SQLException) {
      CrashlyticsManager.logThrowable(e)
      throw IllegalStateException("Don't work DB!")
    }

  }

  fun getSettingsDao(): SettingsDao {
    return try {
      dataBase.getSettingsDao()
    } catch (e: SQLException) {
      CrashlyticsManager.logThrowable(e)
      throw IllegalStateException("Don't work DB!")
    }

  }
}
