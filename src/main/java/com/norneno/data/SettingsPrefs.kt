/*
 * Keeps the pre-order mode flag in its own private preferences file; it reads false until it is
 * set.
 */
package com.norneno.data

import android.content.Context
import android.content.SharedPreferences

private const val PREFS_NAME = "norneno_settings_prefs"

private const val KEY_PRE_ORDER_MODE = "pre_order_mode"

/**
 * Session flags; the pre-order mode is switched off at every start.
 */
object SettingsPrefs {

    fun isPreOrderMode(context: Context): Boolean = prefs(context).getBoolean(KEY_PRE_ORDER_MODE, false)

    /**
     * apply returns at once, but a read right after it in the same process already sees the new
     * value.
     */
    fun setIsPreOrderMode(context: Context, isPreOrderMode: Boolean) =
        prefs(context).edit().putBoolean(KEY_PRE_ORDER_MODE, isPreOrderMode).apply()

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
