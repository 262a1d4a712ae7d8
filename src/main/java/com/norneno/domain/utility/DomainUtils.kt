package com.norneno.domain.utility

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration

object DomainUtils {

    /**
     * The installed package's versionCode, or 0 when the package info cannot be read.
     */
    @Suppress("DEPRECATION")
    fun getCurrentAppVersionCode(context: Context): Int = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }

    /**
     * Large and extra-large screens count as tablets.
     */
    fun isTablet(context: Context): Boolean =
            (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                    Configuration.SCREENLAYOUT_SIZE_LARGE
}
