/*
 * Robolectric tests of MainActivity against a local BackendServer, with branch 101 and district
 * 1012 saved before each test. The activity is opened from intents (the launcher intent with a
 * section extra, or a shortcut's intent). The tests check the toolbar title, the update dialog,
 * the order of the left menu, the dial intent, analytics hits, dynamic shortcuts and the exit
 * dialog with a full basket. One test calls CheckVersionAppCommand directly. setVersions edits the
 * server's version block, so it has to run before the activity or the command reads it.
 */
package com.norneno.presentation.feature.main.activity

import android.content.Intent
import android.content.pm.ShortcutManager
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import android.view.View
import com.google.android.gms.analytics.GoogleAnalytics
import com.norneno.R
import com.norneno.domain.command.CheckVersionAppCommand
import com.norneno.presentation.feature.locations.LocationSteps
import com.norneno.presentation.feature.locations.LocationSteps.app
import com.norneno.presentation.feature.locations.LocationSteps.click
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.utils.ShortcutUtils
import com.norneno.server.AppHost
import com.norneno.server.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK], qualifiers = "w360dp-h1000dp")
class MainActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        AppHost.useBackend(server.url())
        LocationSteps.saveLocation(server, 101, 1012)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Sets the newest version code and the oldest supported one that the server reports.
     */
    private fun setVersions(newest: Int, oldestSupported: Int) = server.updateData {
        it.getAsJsonObject("version").addProperty("version_code", newest)
        it.getAsJsonObject("version").addProperty("min_version_code", oldestSupported)
    }

    private fun title(activity: MainActivity) = activity.findViewById<Toolbar>(R.id.main_toolbar).title.toString()

    /** Section from the intent, update dialog, left menu, call us, shortcuts, back with a full basket. */
    @Test
    fun mainScreenOpensRequestedSectionAndNavigates() {
        // An oldest supported 735 lies above the app's 731, so the update is forced and the dialog
        // can't be cancelled.
        setVersions(740, 735)
        GoogleAnalytics.sentHits.clear()
        // The section is passed by its name as a string.
        val intent = AppHost.launcherIntent().putExtra(LocationActivity.EXTRA_TYPE_ITEM, "ORDER_HISTORY")
        AppHost.bindSpiceService()
        val main = AppHost.open(intent) as MainActivity
        assertEquals("История заказов", title(main))

        val dialog = ShadowDialog.getLatestDialog()
        // The dialog message is the text the server sent with the version.
        assertEquals(server.data().getAsJsonObject("version").get("message").asString, AppHost.dialogTexts()[1])
        assertFalse(shadowOf(dialog).isCancelable)
        // Dismissed so that the following clicks reach the activity.
        dialog.dismiss()

        val drawer = main.findViewById<DrawerLayout>(R.id.main_drawer_layout)
        // Opened without animation, so its rows are shown at once.
        drawer.openDrawer(GravityCompat.START, false)
        AppHost.idle()
        val leftMenu = main.findViewById<View>(R.id.main_left_menu)
        // The district name comes first, followed by the rows in this exact order.
        assertEquals(listOf("Савёловский", "Сменить район", "Меню", "Акции", "Корзина", "История заказов", "Отзывы",
                "Уведомления", "Информация", "О нас", "Чат поддержки", "Позвонить нам"), AppHost.visibleTexts(leftMenu))
        // The search is limited to the left menu, so the same text elsewhere on screen is not
        // clicked.
        click(main, "Корзина", leftMenu)
        assertEquals("Корзина", title(main))
        click(main, "Позвонить нам", leftMenu)
        val dial = shadowOf(app).nextStartedActivity
        // Calling starts a dial intent with the chain's phone number.
        assertEquals(Intent.ACTION_DIAL to "tel:+74951234567", dial.action to dial.dataString)
        // The settings loaded on start carry the chain's own analytics key.
        assertTrue(GoogleAnalytics.sentHits.any { it["&tid"] == "kimry-ga" })
        val shortcuts = app.getSystemService(ShortcutManager::class.java).dynamicShortcuts
        // The start registers these three dynamic shortcuts.
        assertEquals(setOf("idMENU", "idSALE", "idORDER_HISTORY"), shortcuts.map { it.id }.toSet())

        main.basket.addFoodItem(LocationSteps.food(server))
        // The drawer has slid shut by the time the user presses back (Robolectric does not run the slide).
        drawer.closeDrawer(GravityCompat.START, false)
        main.onBackPressed()
        // Back with a non-empty basket asks first; confirming empties the basket and finishes the
        // activity.
        assertEquals("При выходе корзина будет очищена. Выйти?", AppHost.dialogTexts()[1])
        LocationSteps.pressDialog()
        assertTrue(main.basket.isEmpty)
        assertTrue(main.isFinishing)
    }

    /** A section left and opened again shows its content. */
    @Test
    fun sectionsShowTheirContentAfterSwitching() {
        AppHost.bindSpiceService()
        val main = AppHost.open(AppHost.launcherIntent()) as MainActivity
        val drawer = main.findViewById<DrawerLayout>(R.id.main_drawer_layout)
        for (section in listOf("Корзина", "Меню", "История заказов")) {
            // The drawer is opened before each click because a text search skips views that are
            // not shown.
            drawer.openDrawer(GravityCompat.START, false)
            click(main, section, main.findViewById(R.id.main_left_menu))
        }
        // The last section opened is the history, and with no orders sent it shows its empty text.
        assertTrue(AppHost.visibleTexts(main.findViewById(R.id.main_view_pager)).contains("Вы ещё ничего не заказывали"))
    }

    /** The sales shortcut opens the sales section; remove takes the shortcuts away. */
    @Test
    fun shortcutsLeadToTheirSections() {
        // Creates the three shortcuts, checked here by their labels.
        ShortcutUtils.create(app)
        val manager = app.getSystemService(ShortcutManager::class.java)
        assertEquals(setOf("Меню", "Акции", "История заказов"), manager.dynamicShortcuts.map { it.shortLabel.toString() }.toSet())
        GoogleAnalytics.sentHits.clear()
        AppHost.bindSpiceService()
        // Opening the sales shortcut's intent lands on Акции and logs a ShortCuts event labelled
        // SALE.
        val main = AppHost.open(manager.dynamicShortcuts.first { it.id == "idSALE" }.intent!!) as MainActivity
        assertEquals("Акции", title(main))
        assertTrue(GoogleAnalytics.sentHits.any { it["&ec"] == "ShortCuts" && it["&el"] == "SALE" })

        ShortcutUtils.remove(app)
        assertTrue(manager.dynamicShortcuts.isEmpty())
    }

    /** Version rule: an update is asked for below the newest version and forced below the oldest supported. */
    @Test
    fun versionCheckAsksAndForcesUpdateByVersionCode() {
        // Returns whether an update is asked for and whether it is forced.
        fun check(newest: Int, oldestSupported: Int): List<Boolean> {
            setVersions(newest, oldestSupported)
            val answer = CheckVersionAppCommand(app).execute()
            return listOf(answer.isNeedUpdate, answer.isForceUpdate)
        }
        // With the app at 731: newest 731 asks for nothing; newest 732 asks, but 731 is not below
        // the oldest supported 731; oldest supported 732 is above 731 and forces the update.
        assertEquals(listOf(false, false), check(731, 700))
        assertEquals(listOf(true, false), check(732, 731))
        assertEquals(listOf(true, true), check(740, 732))
    }
}
