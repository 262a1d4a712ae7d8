/*
 * Robolectric tests of the push services. GcmIntentService turns received messages into
 * notifications and analytics events, and the instance-id service sends refreshed tokens to the
 * local backend. A shadow makes Play services report success. receive builds a GCM receive intent
 * from string pairs and runs the service once. refreshToken runs the instance-id service, takes
 * the UpdateDataService intent it starts, runs that as well, and waits until the backend records
 * one more token.
 */
package com.norneno.data.ws.services

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.gcm.GcmListenerService
import com.google.android.gms.iid.InstanceIDListenerService
import com.norneno.R
import com.norneno.presentation.feature.SectionHost
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.server.AppHost
import com.norneno.server.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The shadows entry replaces GoogleApiAvailability with PlayServicesPresent in every test of this
 * class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK], shadows = [PushServicesTest.PlayServicesPresent::class])
class PushServicesTest {

    /**
     * The device has Play services (the JVM has none), so the push token can be had.
     */
    @Implements(GoogleApiAvailability::class)
    class PlayServicesPresent {
        /**
         * Returns SUCCESS for any context.
         */
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    private lateinit var server: BackendServer
    /**
     * A getter, so each use reads SectionHost.app at that moment.
     */
    private val app get() = SectionHost.app

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        AppHost.useBackend(server.url())
        SectionHost.saveLocation(server)
        GoogleAnalytics.sentHits.clear()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun pushesNotifyAndOpenTheirSection() {
        receive("action" to "change_status_order", "message_key" to "in_transit")
        receive("action" to "new_sale", "message" to "Вторая пицца в подарок")
        receive("message" to "Мы открылись после ремонта")

        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Notifications are keyed by their text extra. Two notifications with the same text would
        // collapse into one entry.
        val texts = manager.allNotifications.associate { it.extras.getString("android.text") to it }
        assertEquals(setOf("Статус вашего заказа: В пути", "Вторая пицца в подарок", "Мы открылись после ремонта"), texts.keys)

        // Sending the delete intent stands for a swipe and the content intent for a click. The
        // event list below expects Swipe for the order push and Click for the sale push.
        texts.getValue("Статус вашего заказа: В пути").deleteIntent.send()
        texts.getValue("Вторая пицца в подарок").contentIntent.send()
        AppHost.idle()
        // Takes the next activity start recorded by the application shadow: the sale
        // notification's content intent, which targets LocationActivity with the SALE type.
        val open = shadowOf(app).nextStartedActivity
        assertEquals(LocationActivity::class.java.name, open.component!!.className)
        assertEquals("SALE", open.getStringExtra("EXTRA_TYPE_ITEM"))
        AppHost.bindSpiceService(app)
        // The recorded intent is opened for real, and the toolbar title shows which section it
        // reached.
        val main = AppHost.open(open)
        assertEquals("Акции", main.findViewById<Toolbar>(R.id.main_toolbar).title)

        // Push-category hits are read as action/label. distinct drops repeats, so the check covers
        // which events were sent and in what first-seen order, not how many times.
        val events = GoogleAnalytics.sentHits.filter { it["&ec"] == "Push" }.map { it["&ea"] + "/" + it["&el"] }
        assertEquals(listOf("Received Push/ORDER", "Received Push/SALE", "Received Push/PLAIN",
                "Action Push ORDER/Swipe", "Action Push SALE/Click"), events.distinct())

        // A status push without its key still notifies.
        receive("action" to "change_status_order")
        // With no message_key, nothing follows the colon in the status text, and that exact text
        // must still be notified.
        assertTrue(manager.allNotifications.any { it.extras.getString("android.text") == "Статус вашего заказа: " })
    }

    @Test
    fun tokenRefreshSendsTheNewTokenToTheBackend() {
        AppHost.bindSpiceService(app)
        // Two refreshes must produce two different tokens on the backend.
        repeat(2) { refreshToken() }
        val tokens = server.pushTokens()
        assertEquals(2, tokens.size)
        // Every sent token carries SectionHost's user and branch ids and is not empty.
        assertTrue(tokens.all { it.userId == SectionHost.USER_ID && it.branchId == SectionHost.BRANCH_ID && it.token.isNotEmpty() })
        assertNotEquals(tokens[0].token, tokens[1].token)
        val registration = server.registrations().last()
        // The last registration's zone and chain id are checked as well.
        assertEquals(listOf("ru", 1381), listOf(registration.zone, registration.chainId))
    }

    private fun receive(vararg data: Pair<String, String>) {
        val bundle = Bundle().apply { data.forEach { putString(it.first, it.second) } }
        val intent = Intent(GcmListenerService.ACTION_RECEIVE).putExtras(bundle)
        // startCommand(0, 1) runs the service with no flags and start id 1.
        Robolectric.buildService(GcmIntentService::class.java, intent).create().startCommand(0, 1)
    }

    private fun refreshToken() {
        // The count before the refresh lets the wait below detect the one new token.
        val sent = server.pushTokens().size
        val refresh = Intent(app, NorneNoInstanceIDService::class.java).setAction(InstanceIDListenerService.ACTION_INSTANCE_ID)
        Robolectric.buildService(NorneNoInstanceIDService::class.java, refresh).create().startCommand(0, 1)
        // Started services are taken one by one until the UpdateDataService intent appears. The
        // sequence ends on null, so first throws if no such intent was started.
        val update = generateSequence { shadowOf(app).nextStartedService }
                .first { it.component?.className == UpdateDataService::class.java.name }
        assertEquals("ACTION_UPDATE_STATISTIC", update.action)
        Robolectric.buildService(UpdateDataService::class.java, update).create().startCommand(0, 1)
        assertTrue(AppHost.waitFor(10_000) { server.pushTokens().size > sent })
    }
}
