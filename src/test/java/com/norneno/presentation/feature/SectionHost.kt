package com.norneno.presentation.feature

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.norneno.domain.Globals
import com.norneno.presentation.feature.locations.LocationSteps
import com.norneno.server.BackendServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.net.HttpURLConnection
import java.net.URL

/**
 * Steps shared by the section, push, analytics and cache tests: the location LocationActivity
 * saves for branch 101 (Кимры, Центр) with a registered user, the main screen opened on a section,
 * the device going offline.
 */
object SectionHost {

    const val BRANCH_ID = 101
    const val USER_ID = 1

    val app: Globals get() = RuntimeEnvironment.getApplication() as Globals

    fun saveLocation(server: BackendServer) = LocationSteps.saveLocation(server, BRANCH_ID, userId = USER_ID)

    /**
     * Every network of the device connected or gone, as RoboSpice's network check reads them.
     */
    fun setOnline(online: Boolean) {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val state = if (online) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        val detailed = if (online) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        for (type in listOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE)) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state))
        }
    }

    /**
     * An order the user placed earlier (e.g. on another device): one "Четыре сыра", cash.
     */
    fun placeOrder(server: BackendServer) {
        val connection = URL("${server.url()}api/orders?branch_id=$BRANCH_ID&district_id=1011&user_id=$USER_ID")
                .openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write("""{"payment_id":1,"items":[{"parameter_id":301,"count":1}]}""".toByteArray()) }
        check(connection.inputStream.reader().readText().contains("\"error\":false"))
    }
}
