package com.norneno.domain

import android.content.Context

import com.norneno.domain.managers.CrashlyticsManager

/**
 * Logs an uncaught throwable and then hands it on to the handler that was the default before this
 * one was built (Crashlytics, then the system one), so the crash itself still happens.
 */
@Suppress("UNUSED_PARAMETER")
class CustomUncaughtExceptionHandler(context: Context) : Thread.UncaughtExceptionHandler {

    private val previousHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        CrashlyticsManager.logThrowable(throwable)
        previousHandler?.uncaughtException(thread, throwable)
    }
}
