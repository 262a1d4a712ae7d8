/*
 * Robolectric test that the main screen's screen views and click events reach every analytics
 * library. setUp starts a local backend on a free port (0), points the app at it and saves a
 * location. It also adds an analytics key to branch 101's settings before anything reads them. The
 * test waits for the settings request and the screen's content. It then clears what was recorded,
 * cycles the activity through stop and restart, clicks the first sale, and checks the Google
 * Analytics hits and Flurry sessions and events.
 */
package com.norneno.analytics

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.crashlytics.android.Crashlytics
import com.flurry.android.FlurryAgent
import com.google.android.gms.analytics.GoogleAnalytics
import com.norneno.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.SectionHost
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.server.AppHost
import com.norneno.server.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class AnalyticsTrackerTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        AppHost.useBackend(server.url())
        SectionHost.saveLocation(server)
        // An AppMetrica key has the form of a UUID.
        server.updateData { data ->
            data.getAsJsonObject("branches").getAsJsonObject("101").getAsJsonObject("settings")
                    .getAsJsonObject("analytics").addProperty("yandex_key", "5a3c8f0e-1b2d-4e6f-8a9b-0c1d2e3f4a5b")
        }
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun screensAndEventsReachEveryTracker() {
        AppHost.bindSpiceService(SectionHost.app)
        // Cleared before the activity is built, so the empty-list check below covers only
        // exceptions logged while the screen loaded.
        Crashlytics.loggedExceptions.clear()
        val intent = Intent(SectionHost.app, MainActivity::class.java).putExtra("EXTRA_TYPE_ITEM", MenuTypeItem.SALE)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val main = controller.get()
        // The keys come with the settings the main screen loads.
        assertTrue(AppHost.waitFor(10_000) { server.requests().any { it.startsWith("GET /api/settings") } })
        assertTrue(AppHost.waitForContent(main))
        assertEquals("kimry-flurry", FlurryAgent.getApiKey())
        assertEquals(listOf<Throwable>(), Crashlytics.loggedExceptions.toList())
        // Whatever loading recorded is dropped here, so the checks at the end see only the restart
        // and the click.
        GoogleAnalytics.sentHits.clear()
        listOf(FlurryAgent.startedSessions, FlurryAgent.endedSessions, FlurryAgent.loggedEvents).forEach { it.clear() }

        // Stopping and restarting ends one Flurry session and starts another, which the
        // endedSessions and startedSessions checks rely on.
        controller.pause().stop()
        controller.restart().start().resume()
        AppHost.waitForContent(main)
        main.findViewById<RecyclerView>(R.id.sales_recyclerView).getChildAt(0).performClick()
        AppHost.idle()

        // Each hit is reduced to tracker id, hit type, screen name and event action. A screenview
        // has no action, hence the null in the expected lists.
        val hits = GoogleAnalytics.sentHits.map { listOf(it["&tid"], it["&t"], it["&cd"], it["&ea"]) }
        // Both tracker ids must each receive the same screen view and the same event.
        for (tracker in listOf("UA-XXXXXXXX-X", "kimry-ga")) {
            assertTrue(hits.toString(), hits.contains(listOf(tracker, "screenview", "Sales", null)))
            assertTrue(hits.toString(), hits.contains(listOf(tracker, "event", "Sales", "Click in Sale")))
        }
        assertTrue(FlurryAgent.endedSessions.contains("MainActivity"))
        assertTrue(FlurryAgent.startedSessions.contains("MainActivity"))
        assertEquals(listOf("Click in Sale"), FlurryAgent.loggedEvents.toList())
    }
}
