/*
 * Robolectric tests of the location choice and of what the app does at start. Each test runs
 * against a fresh local BackendServer that the app is pointed at before launch. The tests drive
 * LocationActivity through the LocationSteps helpers (list texts, clicks by text, the dialog
 * button). They then check prefs, the settings DAO, the next started activity, the registrations
 * the server received and the price format. Several tests edit the server data with updateData
 * before the app reads it, so each edit has to come before the launch or refresh it is meant to
 * affect.
 */
package com.norneno.presentation.feature.locations.activity

import android.support.v7.widget.SearchView
import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.gson.JsonObject
import com.norneno.R
import com.norneno.data.SettingsPrefs
import com.norneno.data.SharedPrefUtil
import com.norneno.data.db.DataBaseHelper
import com.norneno.data.ws.persister.GsonObjectPersister
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.domain.CustomUncaughtExceptionHandler
import com.norneno.domain.command.GetForcedLocationsCommand
import com.norneno.domain.managers.LocationsManager
import com.norneno.domain.utility.CostFormatUtility
import com.norneno.presentation.base.fragment.BaseLocationFragment
import com.norneno.presentation.feature.locations.LocationSteps
import com.norneno.presentation.feature.locations.LocationSteps.app
import com.norneno.presentation.feature.locations.LocationSteps.click
import com.norneno.presentation.feature.locations.LocationSteps.listTexts
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.server.AppHost
import com.norneno.server.BackendServer
import com.nostra13.universalimageloader.core.ImageLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import uk.co.chrisjenx.calligraphy.CalligraphyConfig

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class LocationActivityTest {

    /**
     * The title row followed by both countries, as listTexts returns them when the country list is
     * on top.
     */
    private val countries = listOf("Выберите страну", "Россия", "Беларусь")

    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        // Set before any launch, so every request of the app goes to this test's server.
        AppHost.useBackend(server.url())
    }

    @After
    fun stopServer() = server.stop()

    /** What Globals sets up at every start, and the migration after an update. */
    @Test
    fun appStartPreparesTheAppAndMigratesAfterAnUpdate() {
        // The version is already saved as 731 before this test launches anything.
        assertEquals(731, SharedPrefUtil.getSavedAppVersion(app))
        // Cleared so that only the hits of this launch are checked.
        GoogleAnalytics.sentHits.clear()
        assertEquals(countries, listTexts(AppHost.launch()))
        assertTrue(GoogleAnalytics.sentHits.any { it["&tid"] == "UA-XXXXXXXX-X" && it["&cd"] == "ChooseCountry" })
        // The first start leaves the locations response cached under "getLocations".
        val locationsCache = GsonObjectPersister(app, LocationsResponse::class.java)
        assertTrue(locationsCache.isDataInCache("getLocations", 0))

        // The next start, after an update from version 700 that was left in pre-order mode.
        SharedPrefUtil.updateVersionApp(app, 700)
        SettingsPrefs.setIsPreOrderMode(app, true)
        // The image loader and the exception handler are torn down here, so the checks after
        // onCreate show that it set them up again rather than finding leftovers.
        ImageLoader.getInstance().destroy()
        Thread.setDefaultUncaughtExceptionHandler(null)
        // Calling onCreate directly stands in for the next start of the app.
        app.onCreate()
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CustomUncaughtExceptionHandler)
        assertTrue(ImageLoader.getInstance().isInited)
        assertEquals("fonts/roboto_regular.ttf", CalligraphyConfig.get().fontPath)
        // After the start from 700, the saved version is 731 again, pre-order mode is off and the
        // cached locations are dropped.
        assertEquals(731, SharedPrefUtil.getSavedAppVersion(app))
        assertFalse(SettingsPrefs.isPreOrderMode(app))
        assertFalse(locationsCache.isDataInCache("getLocations", 0))
    }

    /** A single country goes straight to the city list; districts, the save-location dialog, registration, main screen. */
    @Test
    fun choosingLocationRegistersAndOpensMainScreen() {
        // Drops one of the two countries, so the single remaining one is chosen without showing
        // the country list.
        server.updateData { it.getAsJsonArray("countries").remove(1) }
        val activity = AppHost.launch()
        assertEquals(listOf("Выберите город", "Кимры", "Дубна", "Кашин"), listTexts(activity))
        click(activity, "Кимры")
        // Coming back to the app keeps the user's place.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity)
        // The start can reload the content, so the test waits before reading the list again.
        AppHost.waitForContent(activity)
        assertEquals(listOf("Выберите район", "Центр", "Савёловский", "Заречье"), listTexts(activity))
        click(activity, "Заречье")
        // Index 0 of dialogTexts is the title and index 1 is the message.
        assertEquals("Мы запомним ваш город и район. Изменить их можно в меню", AppHost.dialogTexts()[1])
        LocationSteps.pressDialog()
        // The registration runs in the background, and the activity finishes only once it is done.
        assertTrue(AppHost.waitFor(10_000) { activity.isFinishing })

        val registration = server.registrations().last()
        // Zone, chain and branch as the server received them for Кимры.
        assertEquals(listOf("ru", 1381, 101), listOf(registration.zone, registration.chainId, registration.branchId))
        // The user id returned by the registration is the one kept in prefs.
        assertEquals(registration.userId, SharedPrefUtil.getUserId(app))
        // 1013 is the district clicked above, Заречье.
        assertEquals(1013, SharedPrefUtil.getDistrictId(app))
        assertEquals("Заречье", app.settingsDao.getDistrict()!!.name)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /** A backend that can't be reached leaves the error view. */
    @Test
    fun unreachableBackendShowsErrorView() {
        // Starting and at once stopping a server yields a URL where nothing answers.
        val down = BackendServer.start(0)
        down.stop()
        AppHost.useBackend(down.url())
        val activity = AppHost.launch()
        // The error view replaces the list.
        assertTrue(activity.findViewById<View>(R.id.error_loading_location).isShown)
        assertTrue(AppHost.visibleTexts(activity).contains("Не удалось загрузить данные"))
    }

    /** A saved location opens the main screen; a district gone from the refreshed locations sends the user back. */
    @Test
    fun savedLocationOpensMainScreenAndVanishedDistrictSendsBack() {
        LocationSteps.saveLocation(server, 101, 1012)
        AppHost.bindSpiceService()
        // Built directly from the launcher intent: with a saved location it finishes at once and
        // starts MainActivity.
        val location = Robolectric.buildActivity(LocationActivity::class.java, AppHost.launcherIntent()).setup().get()
        assertTrue(location.isFinishing)
        val main = LocationSteps.start(MainActivity::class.java, shadowOf(app).nextStartedActivity)
        // The saved district 1012 shows in the left menu as Савёловский.
        assertEquals("Савёловский", main.get().findViewById<TextView>(R.id.left_menu_district).text.toString())

        // Index 1 of branch 101's districts (Центр, Савёловский, Заречье) is Савёловский, which is
        // the saved district.
        server.updateData { LocationSteps.districts(it, 101).remove(1) }
        // Robolectric only records started services, so the update service MainActivity started is
        // run here by hand.
        LocationSteps.runService(shadowOf(app).nextStartedService)
        // The flag is set once the refreshed locations no longer contain the saved district.
        assertTrue(AppHost.waitFor(10_000) { SharedPrefUtil.isNeedForceUpdateLocation(app) })
        // The flag is checked when the activity comes back to the front.
        main.pause().resume()
        assertTrue(main.get().isFinishing)
        assertEquals("Ваш адрес доставки больше не обслуживается. Выберите его заново", ShadowToast.getTextOfLatestToast())
        // The branch is reset to -1, and the flag is cleared so it does not send the user back
        // again.
        assertEquals(-1, SharedPrefUtil.getBranchId(app))
        assertFalse(SharedPrefUtil.isNeedForceUpdateLocation(app))
        assertEquals(countries, listTexts(AppHost.open(shadowOf(app).nextStartedActivity)))
    }

    /** Change location from the menu to another country, whose only city and district are chosen with a message. */
    @Test
    fun changingToAnotherCountryClearsTheOldOne() {
        LocationSteps.saveLocation(server, 101, 1011)
        CostFormatUtility.resetFormat()
        val main = AppHost.launch() as MainActivity
        // One item goes into the basket so that the change of location can be seen to clear it.
        main.basket.addFoodItem(LocationSteps.food(server))
        // The Russian branch formats prices with ₽.
        assertEquals("100 ₽", CostFormatUtility.getInstance(app).getFormattingString(100))

        main.findViewById<View>(R.id.left_menu_change_location).performClick()
        // Changing location finishes the main screen, clears the saved branch (-1) and clears the
        // district before the choice is shown again.
        assertTrue(main.isFinishing)
        assertEquals(-1, SharedPrefUtil.getBranchId(app))
        assertNull(app.settingsDao.getDistrict())
        val location = AppHost.open(shadowOf(app).nextStartedActivity)
        assertEquals(countries, listTexts(location))
        click(location, "Беларусь")
        // Беларусь has a single city and district, so both are chosen for the user and announced
        // in a dialog.
        assertEquals(listOf("Доставка", "Выбран город Витебск, район Весь город", "ОК"), AppHost.dialogTexts())
        LocationSteps.pressDialog()
        assertTrue(AppHost.waitFor(10_000) { location.isFinishing })

        val registration = server.registrations().last()
        assertEquals(listOf("by", 1391, 201), listOf(registration.zone, registration.chainId, registration.branchId))
        // The basket of the old country is emptied.
        assertTrue(main.basket.isEmpty)
        // The price format now comes from the new country.
        assertEquals("100 руб.", CostFormatUtility.getInstance(app).getFormattingString(100))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    private fun search(activity: LocationActivity, text: String) {
        // The fragment on top of frame_layout owns the search item.
        val fragment = activity.fragmentManager.findFragmentById(R.id.frame_layout) as BaseLocationFragment
        val item = fragment.getSearchView()!!
        // The query is set without submitting it, and idle lets the list filter before it is read.
        item.expandActionView()
        (item.actionView as SearchView).setQuery(text, false)
        AppHost.idle()
    }

    /** Search rule: names containing the text in any case stay; back closes the search and restores the list. */
    @Test
    fun searchFiltersLocationsByNamePart() {
        val activity = AppHost.launch() as LocationActivity
        // Matching ignores case, so "бЕл" keeps Беларусь.
        search(activity, "бЕл")
        assertEquals(listOf("Выберите страну", "Беларусь"), listTexts(activity))
        // An empty query restores the full list.
        search(activity, "")
        assertEquals(countries, listTexts(activity))
        click(activity, "Россия")
        // Of Кимры, Дубна and Кашин, only Кашин contains "ка" in any case.
        search(activity, "КА")
        assertEquals(listOf("Выберите город", "Кашин"), listTexts(activity))
        search(activity, "москва")
        // When nothing matches, a single "Ничего не найдено" row is shown.
        assertEquals(listOf("Выберите город", "Ничего не найдено"), listTexts(activity))
        // The first back press only closes the search, so the activity stays open with the whole
        // city list.
        activity.onBackPressed()
        AppHost.idle()
        assertFalse(activity.isFinishing)
        assertEquals(listOf("Выберите город", "Кимры", "Дубна", "Кашин"), listTexts(activity))
    }

    /** Refresh rule: only a vanished branch or district forces a new choice; other changes are taken over. */
    @Test
    fun refreshedLocationsForceNewChoiceOnlyWhenBranchOrDistrictVanished() {
        val dataBaseHelper = DataBaseHelper(app)
        val original = server.data().getAsJsonArray("countries")
        // Every call puts back a fresh copy of the starting countries, saves branch 102 with
        // district 1022, clears the flag, applies one change and runs the check. The change then
        // edits that copy and leaves `original` untouched, so changes never pile up.
        fun refresh(change: (JsonObject) -> Unit): Boolean {
            server.updateData { it.add("countries", original.deepCopy()) }
            LocationSteps.saveLocation(server, 102, 1022)
            SharedPrefUtil.setNeedForceUpdateLocation(app, false)
            server.updateData(change)
            // Prices are shown in the saved format before the refresh comes in.
            CostFormatUtility.getInstance(app)
            // Fetches the locations and compares them with the saved country, branch and district.
            LocationsManager(GetForcedLocationsCommand(app).execute(), dataBaseHelper).checkActual(app)
            return SharedPrefUtil.isNeedForceUpdateLocation(app)
        }

        // A new currency does not force a new choice, and the price format takes it on.
        assertFalse(refresh { it.getAsJsonArray("countries")[0].asJsonObject.addProperty("currency", "руб") })
        assertEquals("100 руб", CostFormatUtility.getInstance(app).getFormattingString(100))
        // A renamed district is taken over into the saved district.
        assertFalse(refresh { LocationSteps.districts(it, 102)[1].asJsonObject.addProperty("name", "Институтская") })
        assertEquals("Институтская", app.settingsDao.getDistrict()!!.name)
        // Removing the district forces a new choice, but this path keeps branch 102 saved.
        assertTrue(refresh { LocationSteps.districts(it, 102).remove(1) })
        assertEquals(102, SharedPrefUtil.getBranchId(app))
        // Removing a city of the first country forces a new choice as well.
        assertTrue(refresh { it.getAsJsonArray("countries")[0].asJsonObject.getAsJsonArray("cities").remove(1) })
    }
}
