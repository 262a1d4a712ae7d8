/*
 * Robolectric tests of the order history screen against a local BackendServer. Each test saves a
 * location for that server, sends orders through SendOrderCommand, opens the main screen on the
 * history section and taps the newest order to reach its details activity. The first test checks
 * the paging request, the shown order number and items, and that repeating the order fills the
 * basket and moves the main pager once the details result is handed back. The second removes
 * today's hours and pre-orders from branch 101 and checks that the repeat is refused.
 */
package com.norneno.presentation.feature.history

import android.app.Activity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.norneno.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.command.SendOrderCommand
import com.norneno.presentation.feature.OrderTestHost
import com.norneno.presentation.feature.OrderTestHost.waitFor
import com.norneno.presentation.feature.main.activity.MainActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class HistoryTest {

    private lateinit var server: BackendServer
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // A new server is started for every test, so data edited by updateData in one test never
        // reaches another.
        server = BackendServer.start(0)
        // This must come after the server start, because the saved location is read from this
        // server's data.
        OrderTestHost.saveLocation(server)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Orders of this user as the checkout sends them (two 25 cm Margheritas with cheese sauce and a
     * lemonade); the history section opened on them and the newest one tapped.
     */
    private fun openNewestOrder(orders: Int): Activity {
        // Every pass sends the same order, so the history ends up with exactly `orders` entries.
        repeat(orders) {
            SendOrderCommand(RuntimeEnvironment.getApplication(), JsonParser.parseString("""{"payment_id": 1,
                "fields": {"name": "Анна", "street": "Ленина", "home": "5"},
                "items": [{"id": 101, "count": 2, "modifiers": [{"id": 12, "count": 1}]}, {"id": 901, "count": 1}]}"""
            ).asJsonObject).execute()
        }
        // The section is opened only after all orders exist, so its first load already sees them.
        main = OrderTestHost.openMain(MenuTypeItem.ORDER_HISTORY)
        val list = main.findViewById<RecyclerView>(R.id.history_order_list)
        // With 12 orders, the first page brings 10 rows (ids 12..3) and the page after last_id=3
        // brings the other 2, so the count reaches 12 only once both pages have loaded.
        assertTrue(waitFor { list.adapter!!.itemCount == orders })
        // Position 0 holds the newest order, and its click starts the details activity for a
        // result.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // peek leaves the request in the queue, so the test can take the same intent again later
        // when it hands the result back.
        return AppHost.open(shadowOf(main).peekNextStartedActivityForResult().intent)
    }

    @Test
    fun historyIsPagedAndAnOrderIsRepeatedIntoTheBasket() {
        val details = openNewestOrder(12)
        // The second page is asked after the last order of the first one (ids 12..3).
        assertTrue(server.requests().any { it.startsWith("GET /api/orders") && "last_id=3" in it && "limit=10" in it })
        // The main list shows the number with the "Заказ №" prefix, while the details show it
        // bare.
        assertTrue(AppHost.visibleTexts(main).contains("Заказ №101-0012"))
        val texts = AppHost.visibleTexts(details)
        assertTrue(texts.toString(), texts.containsAll(listOf("101-0012", "Маргарита (25 см)", "Сырный", "Лимонад")))

        details.findViewById<View>(R.id.history_details_repeat).performClick()
        // The repeat finishes the details activity once the basket is filled, and this can happen
        // asynchronously, so the test polls for it.
        assertTrue(waitFor { details.isFinishing })
        // Basket lines keep the order and counts of the sent items: food parameter 101 twice and
        // 901 once.
        assertEquals(listOf(101 to 2, 901 to 1), main.basket.items.map { it.foodParameterId to it.count })
        // Every unit of the pizza carries modifier 12 as its only chosen modifier, as in the sent
        // order.
        main.basket.items[0].uniqueParameters.forEach { unit ->
            assertEquals(listOf(12), unit.categoryModifiers!!.flatMap { it.modifiers!! }.filter { it.count > 0 }.map { it.id })
        }
        // Hands the details result to MainActivity as the system would, using the request intent
        // peeked earlier.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, shadowOf(details).resultCode, null)
        assertEquals(2, main.findViewById<ViewPager>(R.id.main_view_pager).currentItem)
    }

    @Test
    fun repeatIsRefusedWhileTheShopIsClosedWithoutPreOrders() {
        // Calendar numbers Sunday 1 through Saturday 7, and this turns that into Monday 1 through
        // Sunday 7. For example, Wednesday (4) becomes 3 and Sunday (1) becomes 7.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK).let { if (it == Calendar.SUNDAY) 7 else it - 1 }
        server.updateData { data ->
            val branch = data.getAsJsonObject("branches").getAsJsonObject("101")
            val open = JsonArray()
            // Every work_time entry except today's is kept, so branch 101 has no hours today.
            branch.getAsJsonArray("work_time").filter { it.asJsonObject["day"].asInt != today }.forEach { open.add(it) }
            branch.add("work_time", open)
            // With pre-orders off as well, a closed shop leaves no way to place the repeated
            // order.
            branch.getAsJsonObject("regional_settings").getAsJsonObject("pre_order").addProperty("enable", false)
        }
        val details = openNewestOrder(1)
        details.findViewById<View>(R.id.history_details_repeat).performClick()
        // Runs the pending work, so the refusal text is on screen before it is checked.
        AppHost.idle()
        assertTrue(AppHost.visibleTexts(details).contains(details.getString(R.string.error_shop_closed)))
        // A refused repeat leaves the details open and puts nothing into the basket.
        assertFalse(details.isFinishing)
        assertTrue(main.basket.isEmpty)
    }
}
