/*
 * Checks that the app's start installed a CustomUncaughtExceptionHandler as the default. It then
 * places a new one over a recording handler and checks that a crash is logged to Crashlytics and
 * passed on to that earlier handler. The handler found at the start is restored in finally, so
 * later tests keep it.
 */
package com.norneno.domain

import com.crashlytics.android.Crashlytics
import com.norneno.server.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class CrashHandlingTest {

    @Test
    fun uncaughtCrashIsLoggedAndHandedToThePreviousHandler() {
        val installed = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(installed is CustomUncaughtExceptionHandler)
        // Synchronized because the crash is recorded on the background thread.
        val handedOn = Collections.synchronizedList(ArrayList<Throwable>())
        try {
            // As at the app's start, over whatever handler was the default before.
            Thread.setDefaultUncaughtExceptionHandler { _, throwable -> handedOn.add(throwable) }
            Thread.setDefaultUncaughtExceptionHandler(CustomUncaughtExceptionHandler(RuntimeEnvironment.getApplication()))
            val crash = IllegalStateException("Сбой в фоне")
            val thread = Thread { throw crash }
            thread.start()
            // join returns only after the thread's uncaught handler has run on it, so both checks
            // below see its effects.
            thread.join()
            assertTrue(Crashlytics.loggedExceptions.contains(crash))
            assertEquals(listOf<Throwable>(crash), handedOn.toList())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed)
        }
    }
}
