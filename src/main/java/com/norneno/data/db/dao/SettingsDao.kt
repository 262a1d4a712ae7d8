/*
 * Stores settings as JSON strings in a key-value table, one row per key, each typed save/get pair
 * serializing through the shared Gson from NetworkUtility. saveValue upserts by key, so a second
 * save replaces the first, and loadValue returns null when the row is missing or the query fails,
 * which the getters pass on as null. Write errors are only logged, so a failed save goes unnoticed
 * by the caller. getCity combines the stored country with the chain id kept in shared preferences
 * to pick the current city.
 */
package com.norneno.data.db.dao

import android.content.Context
import com.norneno.data.SharedPrefUtil
import com.norneno.data.db.dto.SettingsDto
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.ws.network.NetworkUtility
import com.norneno.data.ws.response.SettingsResponse
import com.norneno.domain.managers.CrashlyticsManager
import com.google.gson.Gson
import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException

private const val KEY_REGIONAL_SETTINGS = "RegionalSettings"

private const val KEY_SETTINGS = "Settings"

private const val KEY_DELIVERY_INFO = "DeliveryInfo"

private const val KEY_COUNTRY = "Country"

private const val KEY_DISTRICT = "District"

class SettingsDao @Throws(SQLException::class) constructor(
  val context: Context,
  connectionSource: ConnectionSource
) : BaseDaoImpl<SettingsDto, String>(connectionSource, SettingsDto::class.java) {

  /**
   * Looked up on the first serialize or parse, not when the DAO is constructed.
   */
  private val gsonInstance: Gson by lazy {
    NetworkUtility.defaultGson
  }

  fun saveDistrict(district: District) {
    val data = gsonInstance.toJson(district)
    saveValue(KEY_DISTRICT, data)
  }

  fun getDistrict(): District? {
    val value = loadValue(KEY_DISTRICT)
    // A stored value that is not valid JSON for District makes fromJson throw here; nothing
    // catches it.
    return if (value == null) null else gsonInstance.fromJson(value, District::class.java)
  }

  fun saveCountry(country: Country) {
    val data = gsonInstance.toJson(country)
    saveValue(KEY_COUNTRY, data)
  }

  /**
   * Private; only getCity reads the saved country.
   */
  private fun getCountry(): Country? {
    val value = loadValue(KEY_COUNTRY)
    return if (value == null) null else gsonInstance.fromJson(value, Country::class.java)
  }

  /**
   * Returns the first city of the saved country whose chainId equals the stored chain id; null
   * when no country is saved, its city list is null, or nothing matches. For example, cities with
   * chainIds 3 and 5 and a stored id of 5 yield the second city.
   */
  fun getCity(): City? {
    val selectedChainId = SharedPrefUtil.getChainId(context)
    var city: City? = null
    val country = getCountry()
    val listCities = country?.cityList
    listCities?.let { cities ->
      for (value: City in cities) {
        if (value.chainId == selectedChainId) {
          city = value
          // Stops at the first match, so a later city with the same chainId is never returned.
          break
        }
      }
    }

    return city
  }

  fun saveDeliveryInfo(deliveryInfo: DeliveryInfo) {
    val data = gsonInstance.toJson(deliveryInfo)
    saveValue(KEY_DELIVERY_INFO, data)
  }

  fun getDeliveryInfo(): DeliveryInfo? {
    val value = loadValue(KEY_DELIVERY_INFO)
    return if (value == null) null else gsonInstance.fromJson(value, DeliveryInfo::class.java)
  }

  fun saveRegionalSettings(regionalSettings: RegionalSettings) {
    val data = gsonInstance.toJson(regionalSettings)
    saveValue(KEY_REGIONAL_SETTINGS, data)
  }

  fun getRegionalSettings(): RegionalSettings? {
    val value = loadValue(KEY_REGIONAL_SETTINGS)
    return if (value == null) null else gsonInstance.fromJson(value, RegionalSettings::class.java)
  }

  fun saveSettings(settings: SettingsResponse) {
    val data = gsonInstance.toJson(settings)
    saveValue(KEY_SETTINGS, data)
  }

  fun getSettings(): SettingsResponse? {
    val value = loadValue(KEY_SETTINGS)
    return if (value == null) null else gsonInstance.fromJson(value, SettingsResponse::class.java)
  }

  private fun loadValue(key: String): String? {
    var value: String? = null
    try {
      // The key is this table's String id, so a single lookup finds the row; a missing row gives a
      // null dto.
      val dto = queryForId(key)
      value = dto?.value
    } catch (e: SQLException) {
      CrashlyticsManager.logThrowable(e)
    }
    return value
  }

  private fun saveValue(key: String, data: String) {
    // A new dto carrying the same key makes createOrUpdate update the existing row instead of
    // inserting a second one.
    val settings = SettingsDto()
    settings.key = key
    settings.value = data

    try {
      createOrUpdate(settings)
    } catch (e: SQLException) {
      CrashlyticsManager.logThrowable(e)
    }
  }

  fun clear() {
    try {
      // Removes every stored key at once; the user and address tables keep their rows.
      TableUtils.clearTable(connectionSource, SettingsDto::class.java)
    } catch (e: SQLException) {
      CrashlyticsManager.logThrowable(e)
    }
  }
}
