package com.norneno.data

import android.content.Context
import android.content.SharedPreferences
import com.norneno.BuildConfig
import com.norneno.data.dto.ActivityType
import com.norneno.data.dto.locations.Country

private const val PREFS_NAME = "norneno_prefs"

private const val KEY_BRANCH_ID = "branch_id"
private const val KEY_CHAIN_ID = "chain_id"
private const val KEY_DISTRICT_ID = "district_id"
private const val KEY_USER_ID = "user_id"
private const val KEY_ZONE = "zone"
private const val KEY_CURRENCY = "currency"
private const val KEY_COST_FORMAT = "cost_format"
private const val KEY_PHONE_FORMAT = "phone_format"
private const val KEY_PHONE_REGULAR = "phone_regular"
private const val KEY_URL = "url"
private const val KEY_NEED_FORCE_UPDATE_LOCATION = "need_force_update_location"
private const val KEY_NEED_DIALOG_SAVE_LOCATION = "need_dialog_save_location"
private const val KEY_ACTIVITY_TYPE = "activity_type"
private const val KEY_APP_VERSION = "app_version"

/**
 * Ids read -1 while nothing is chosen; a user id of 0 means the application is not registered
 * yet.
 */
private const val NO_ID = -1
private const val NO_USER = 0

/**
 * "p" stands for the price and "c" for the currency.
 */
private const val DEFAULT_COST_FORMAT = "p c"

/**
 * Location choice, registration and country data kept between launches.
 */
object SharedPrefUtil {

    fun getBranchId(context: Context): Int = prefs(context).getInt(KEY_BRANCH_ID, NO_ID)

    fun saveBranchId(context: Context, branchId: Int) = prefs(context).edit().putInt(KEY_BRANCH_ID, branchId).apply()

    fun getChainId(context: Context): Int = prefs(context).getInt(KEY_CHAIN_ID, NO_ID)

    fun saveChainId(context: Context, chainId: Int) = prefs(context).edit().putInt(KEY_CHAIN_ID, chainId).apply()

    fun getDistrictId(context: Context): Int = prefs(context).getInt(KEY_DISTRICT_ID, NO_ID)

    fun saveDistrictId(context: Context, districtId: Int) = prefs(context).edit().putInt(KEY_DISTRICT_ID, districtId).apply()

    fun getUserId(context: Context): Int = prefs(context).getInt(KEY_USER_ID, NO_USER)

    fun saveUserId(context: Context, userId: Int) = prefs(context).edit().putInt(KEY_USER_ID, userId).apply()

    fun getZone(context: Context): String = prefs(context).getString(KEY_ZONE, null) ?: BuildConfig.zone

    /**
     * Everything the app needs from the chosen country: zone, currency and formats, phone check
     * and the country's own site address.
     */
    fun saveCountryData(context: Context, country: Country) {
        prefs(context).edit()
            .putString(KEY_ZONE, country.zone)
            .putString(KEY_CURRENCY, country.currency)
            .putString(KEY_COST_FORMAT, country.costFormat)
            .putString(KEY_PHONE_FORMAT, country.phoneFormat)
            .putString(KEY_PHONE_REGULAR, country.phoneRegular)
            .putString(KEY_URL, country.url)
            .apply()
    }

    fun getCurrency(context: Context): String = prefs(context).getString(KEY_CURRENCY, null) ?: ""

    fun getCostFormat(context: Context): String {
        val format = prefs(context).getString(KEY_COST_FORMAT, null)
        return if (format.isNullOrEmpty()) DEFAULT_COST_FORMAT else format
    }

    /**
     * Mask of the phone field, "_" for each digit; empty when the country has none.
     */
    fun getPhoneFormat(context: Context): String = prefs(context).getString(KEY_PHONE_FORMAT, null) ?: ""

    /**
     * Pattern a phone number must match; empty when the country sets none.
     */
    fun getPhoneRegular(context: Context): String = prefs(context).getString(KEY_PHONE_REGULAR, null) ?: ""

    /**
     * The chosen country's site address, without a trailing slash.
     */
    fun getUrl(context: Context): String = (prefs(context).getString(KEY_URL, null) ?: "").trimEnd('/')

    fun setNeedForceUpdateLocation(context: Context, isNeed: Boolean) =
        prefs(context).edit().putBoolean(KEY_NEED_FORCE_UPDATE_LOCATION, isNeed).apply()

    fun isNeedForceUpdateLocation(context: Context): Boolean =
        prefs(context).getBoolean(KEY_NEED_FORCE_UPDATE_LOCATION, false)

    /**
     * The save-location dialog is shown until the user has confirmed it once.
     */
    fun isNeedDialogSaveLocation(context: Context): Boolean =
        prefs(context).getBoolean(KEY_NEED_DIALOG_SAVE_LOCATION, true)

    fun setNeedDialogSaveLocation(context: Context) =
        prefs(context).edit().putBoolean(KEY_NEED_DIALOG_SAVE_LOCATION, false).apply()

    fun getActivityType(context: Context): ActivityType {
        val name = prefs(context).getString(KEY_ACTIVITY_TYPE, null)
        return ActivityType.values().firstOrNull { it.name == name } ?: ActivityType.FOOD_DELIVERY
    }

    fun saveActivityType(context: Context, activityType: ActivityType) =
        prefs(context).edit().putString(KEY_ACTIVITY_TYPE, activityType.name).apply()

    /**
     * 0 until a version has been saved.
     */
    fun getSavedAppVersion(context: Context): Int = prefs(context).getInt(KEY_APP_VERSION, 0)

    fun updateVersionApp(context: Context, versionCode: Int) =
        prefs(context).edit().putInt(KEY_APP_VERSION, versionCode).apply()

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
