package com.norneno.presentation.feature.locations

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.norneno.R
import com.norneno.data.SharedPrefUtil
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.locations.Country
import com.norneno.data.ws.network.NetworkUtility
import com.norneno.data.ws.services.UpdateDataService
import com.norneno.domain.Globals
import com.norneno.domain.utility.CostFormatUtility
import com.norneno.server.AppHost
import com.norneno.server.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Shared steps of the location and main-screen tests: clicks by text, dialog buttons, and a
 * location saved the way the location choice and registration leave it.
 */
object LocationSteps {

    val app: Globals get() = RuntimeEnvironment.getApplication() as Globals

    /**
     * The title and the rows of the list on top (the earlier lists stay below it).
     */
    fun listTexts(activity: Activity): List<String> {
        val frame = activity.findViewById<ViewGroup>(R.id.frame_layout)
        return listOf(activity.title.toString()) + AppHost.visibleTexts(frame.getChildAt(frame.childCount - 1))
    }

    fun click(activity: Activity, text: String, root: View = activity.window.decorView) {
        val view = findText(root, text)
        assertNotNull("No \"$text\" on ${AppHost.visibleTexts(root)}", view)
        // A touch on a text reaches the nearest view that takes clicks.
        var target: View = view!!
        while (!target.hasOnClickListeners() && target.parent is View) target = target.parent as View
        target.performClick()
        AppHost.waitForContent(activity)
    }

    private fun findText(view: View, text: String): View? {
        if (!view.isShown) return null
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        }
        return null
    }

    /**
     * Presses the positive button of the dialog on screen.
     */
    fun pressDialog() {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
    }

    fun <T : Activity> start(activityClass: Class<T>, intent: Intent): ActivityController<T> {
        val controller = Robolectric.buildActivity(activityClass, intent).setup()
        AppHost.waitForContent(controller.get())
        return controller
    }

    /**
     * Runs a service intent the app has started, as the system would.
     */
    fun runService(intent: Intent) {
        assertEquals(UpdateDataService::class.java.name, intent.component!!.className)
        Robolectric.buildService(UpdateDataService::class.java, intent).create().startCommand(0, 1)
    }

    fun districts(data: JsonObject, branchId: Int): JsonArray = data.getAsJsonArray("countries")
            .flatMap { it.asJsonObject.getAsJsonArray("cities") }
            .first { it.asJsonObject.get("id").asInt == branchId }.asJsonObject.getAsJsonArray("districts")

    /**
     * One unit of the first food of branch 101, as the +1 of its row puts it in the basket.
     */
    fun food(server: BackendServer): Food {
        val item = server.data().getAsJsonObject("branches").getAsJsonObject("101")
                .getAsJsonObject("menu").getAsJsonArray("items")[0]
        return NetworkUtility.defaultGson.fromJson(item, Food::class.java).apply { uniqueParameters.add(chosenParameter) }
    }

    /**
     * What choosing the city and district and registering saves.
     */
    fun saveLocation(server: BackendServer, branchId: Int = 101, districtId: Int = 1011, userId: Int = 7) {
        val countryJson = server.data().getAsJsonArray("countries").first { country ->
            country.asJsonObject.getAsJsonArray("cities").any { it.asJsonObject.get("id").asInt == branchId }
        }
        val country = NetworkUtility.defaultGson.fromJson(countryJson, Country::class.java)
        val city = country.cityList!!.first { it.id == branchId }
        SharedPrefUtil.saveCountryData(app, country)
        app.settingsDao.saveCountry(country)
        app.settingsDao.saveDistrict(city.districts!!.first { it.id == districtId })
        SharedPrefUtil.saveDistrictId(app, districtId)
        SharedPrefUtil.saveChainId(app, city.chainId)
        SharedPrefUtil.saveBranchId(app, branchId)
        SharedPrefUtil.saveUserId(app, userId)
        SharedPrefUtil.setNeedDialogSaveLocation(app)
        // The format is kept from one test to the next otherwise.
        CostFormatUtility.resetFormat()
    }
}
