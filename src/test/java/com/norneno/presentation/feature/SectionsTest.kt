/*
 * Opens sections of the main screen against a local BackendServer and checks what they show from
 * its data, including the error, offline and empty states. Each test starts a fresh server, points
 * the app at it and saves the location for branch 101 with user 1 before any section opens.
 * tearDown stops the server. Between openings the server's data is changed with updateData or
 * setFailure. SectionHost.setOnline switches every shadowed network, so the app's network check
 * sees the device as offline.
 */
package com.norneno.presentation.feature

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.norneno.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.menu.openSection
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The sections of the main screen that show what the backend holds: sales, notifications, about
 * and the support chat.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class SectionsTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        // Port 0 lets the server take any free port, and url() then gives the address the app is
        // pointed at.
        server = BackendServer.start(0)
        AppHost.useBackend(server.url())
        // The sections send the saved branch and user with their requests, so the location has to
        // be saved before the first openSection.
        SectionHost.saveLocation(server)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun salesExpandAndShowEmptyAndErrorStates() {
        // With a failure set, the sales request answers with status 500 and this message, and the
        // app shows the message as a toast.
        server.setFailure("/api/sales", 500, "Акции временно недоступны")
        openSection(MenuTypeItem.SALE)
        assertEquals("Акции временно недоступны", ShadowToast.getTextOfLatestToast())

        // Offline with no sales kept: the error text without the picture.
        SectionHost.setOnline(false)
        // When the device is offline and no sales are kept, the error text is shown and the empty
        // picture is hidden.
        var main = openSection(MenuTypeItem.SALE)
        assertEquals("Не удалось загрузить акции", text(main, R.id.empty_text_sales))
        assertFalse(main.findViewById<View>(R.id.empty_image_sales).isShown)

        SectionHost.setOnline(true)
        // A status of 0 with no message clears the failure, so the sales load again.
        server.setFailure("/api/sales", 0, null)
        main = openSection(MenuTypeItem.SALE)
        val texts = AppHost.visibleTexts(main)
        assertTrue(texts.toString(), texts.containsAll(listOf("Пицца дня со скидкой 20%", "Самовывоз выгоднее", "Роллы в подарок")))
        // The description in the first row starts collapsed at height 0. The tap expands it, and
        // the main looper is run for 500 ms so the expansion has time to happen.
        val row = main.findViewById<RecyclerView>(R.id.sales_recyclerView).getChildAt(0)
        val description = row.findViewById<TextView>(R.id.sale_description)
        assertEquals(0, description.height)
        row.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(description.text.startsWith("Каждый день одна из классических пицц"))
        assertTrue(description.height > 0)

        // An empty sales array gives the empty state, where the picture is shown, unlike the error
        // state.
        server.updateData { it.getAsJsonObject("branches").getAsJsonObject("101").add("sales", JsonArray()) }
        main = openSection(MenuTypeItem.SALE)
        assertEquals("Сейчас акций нет", text(main, R.id.empty_text_sales))
        assertTrue(main.findViewById<View>(R.id.empty_image_sales).isShown)
    }

    @Test
    fun notificationsPageAndShowEmptyAndErrorStates() {
        // Adds notifications with ids 4 to 15 to the existing ones, 15 in all. Their dates run
        // from 2024-04-04 to 2024-04-15, padded by %02d.
        server.updateData { data ->
            val list = data.getAsJsonObject("branches").getAsJsonObject("101").getAsJsonArray("notifications")
            for (id in 4..15) list.add(JsonObject().apply {
                addProperty("id", id)
                addProperty("title", "Новость $id")
                addProperty("text", "Текст новости $id")
                addProperty("date", "2024-04-%02d 10:00:00".format(id))
            })
        }
        var main = openSection(MenuTypeItem.NOTIFICATIONS)
        val list = main.findViewById<RecyclerView>(R.id.list_notification)
        // The waitFor holds until both pages have loaded.
        assertTrue(AppHost.waitFor(10_000) { list.adapter!!.itemCount == 15 })
        // The newest notification comes first, and its date is shown as time then day.
        assertEquals(listOf("Новость 15", "10:00 15.04.2024", "Текст новости 15"), AppHost.visibleTexts(list.getChildAt(0)))
        val pages = server.requests().filter { it.startsWith("GET /api/notifications") }
        // With a limit of 10, the first page covers ids 15 down to 6. The second page then asks
        // with last_id=6, the id of the last item shown, and brings the remaining 5.
        assertEquals(2, pages.size)
        assertTrue(pages[0], pages[0].contains("user_id=1") && pages[0].contains("limit=10") && !pages[0].contains("last_id"))
        assertTrue(pages[1], pages[1].contains("last_id=6"))

        SectionHost.setOnline(false)
        main = openSection(MenuTypeItem.NOTIFICATIONS)
        assertEquals("Не удалось загрузить уведомления", text(main, R.id.empty_text_notification))
        assertFalse(main.findViewById<View>(R.id.empty_image_notification).isShown)

        SectionHost.setOnline(true)
        server.updateData { it.getAsJsonObject("branches").getAsJsonObject("101").add("notifications", JsonArray()) }
        main = openSection(MenuTypeItem.NOTIFICATIONS)
        assertEquals("Уведомлений нет", text(main, R.id.empty_text_notification))
        assertTrue(main.findViewById<View>(R.id.empty_image_notification).isShown)
    }

    @Test
    fun aboutShowsTheRegionalHtmlAsText() {
        val main = openSection(MenuTypeItem.ABOUT)
        // The about text comes from regional HTML and must appear as plain text, so no tag
        // characters may remain.
        val about = text(main, R.id.about_text)
        assertTrue(about, about.startsWith("Кухня у дома") && about.contains("Готовим пиццу и роллы из свежих продуктов"))
        assertFalse(about, about.contains("<"))
    }

    @Test
    fun chatLoadsThePageBuiltForTheLastOrder() {
        // The chat page is built for the user's last order, so an order is placed on the server
        // first.
        SectionHost.placeOrder(server)
        val main = openSection(MenuTypeItem.CHAT)
        // The page is not loaded from a URL. It is given as data with a base URL, and the shadow
        // keeps the last such call.
        val page = shadowOf(main.findViewById<WebView>(R.id.norneno_web_view)).lastLoadDataWithBaseURL
        assertEquals("file:///android_asset/jivo/", page.baseUrl)
        val html = page.data
        assertTrue(html, html.contains("data-site-id=\"kimry-site\" data-widget-id=\"kimry-widget\""))
        // The prefilled question names the order's time, its date and its number.
        assertTrue(html, Regex("У меня вопрос по заказу от \\d\\d:\\d\\d \\d+ \\S+, номер 101-0001").containsMatchIn(html))
        assertTrue(html, html.contains("placeholder=\"Введите сообщение\""))
        // Checks that no {PLACEHOLDER} token of the page template is left unfilled.
        assertFalse(html, Regex("\\{[A-Z_]+\\}").containsMatchIn(html))
    }

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()
}
