/*
 * Opens the app's SQLite file through an OrmLite helper, creates or upgrades the address, user and
 * settings tables, and hands out one cached DAO of each kind. The user DAO is built on the address
 * DAO, so requesting it also creates that one. Table creation errors are logged through
 * CrashlyticsManager and not thrown, while DAO construction errors reach the caller as
 * SQLException. close() drops the cached DAOs, so the next getter call builds new ones.
 */
package com.norneno.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.norneno.data.db.dao.AddressDao
import com.norneno.data.db.dao.SettingsDao
import com.norneno.data.db.dao.UserDao
import com.norneno.data.db.dto.Address
import com.norneno.data.db.dto.SettingsDto
import com.norneno.data.db.dto.User
import com.norneno.domain.managers.CrashlyticsManager
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException

private const val DATABASE_NAME = "norneno.db"

/**
 * Android runs onUpgrade only when the stored version is lower than this, so at 2 only the
 * oldVersion < 2 branch can run.
 */
private const val DATABASE_VERSION = 2

class DataBase(
  val context: Context
) : OrmLiteSqliteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
  /**
   * Data Access Object classes (DAOs)
   */
  private var addressDao: AddressDao? = null
  private var userDao: UserDao? = null
  private var settingsDao: SettingsDao? = null

  override fun onCreate(
    database: SQLiteDatabase,
    connectionSource: ConnectionSource
  ) {
    try {
      TableUtils.createTable(connectionSource, Address::class.java)
      TableUtils.createTable(connectionSource, User::class.java)
      TableUtils.createTable(connectionSource, SettingsDto::class.java)
    } catch (e: SQLException) {
      CrashlyticsManager.logThrowable(e)
    }

  }

  override fun onUpgrade(
    database: SQLiteDatabase,
    connectionSource: ConnectionSource,
    oldVersion: Int,
    newVersion: Int
  ) {
    try {
      // Only the user and settings tables are created here, so an existing address table and its
      // rows stay as they are.
      if (oldVersion < 2) {
        TableUtils.createTable(connectionSource, User::class.java)
        TableUtils.createTable(connectionSource, SettingsDto::class.java)
      } else {
        // Drops the address and user tables, ignoring tables that do not exist (the true flag),
        // then rebuilds through onCreate; rows in those tables are lost.
        TableUtils.dropTable<Address, Any>(connectionSource, Address::class.java, true)
        TableUtils.dropTable<User, Any>(connectionSource, User::class.java, true)

        onCreate(database, connectionSource)
      }
    } catch (e: SQLException) {
      CrashlyticsManager.logThrowable(e)
    }

  }


  @Throws(SQLException::class)
  private fun getAddressDao(): AddressDao {
    // Created on first request and kept, so every caller shares one instance until close().
    if (addressDao == null) {
      addressDao = AddressDao(connectionSource)
    }
    return addressDao!!
  }

  @Throws(SQLException::class)
  fun getUserDao(): UserDao {
    if (userDao == null) {
      // The user DAO takes the address DAO to save and load each user's address.
      val addressDao = getAddressDao()

      userDao = UserDao(connectionSource, addressDao)
    }
    return userDao!!
  }


  @Throws(SQLException::class)
  fun getSettingsDao(): SettingsDao {
    if (settingsDao == null) {
      settingsDao = SettingsDao(context, connectionSource)
    }
    return settingsDao!!
  }

  override fun close() {
    super.close()

    // Cleared after super.close() so later getter calls build new DAOs instead of reusing ones
    // tied to the closed helper.
    this.addressDao = null
    this.userDao = null
    this.settingsDao = null
  }
}
