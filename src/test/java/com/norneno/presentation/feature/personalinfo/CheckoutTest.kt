package com.norneno.presentation.feature.personalinfo

import android.app.Activity
import android.support.design.widget.TextInputLayout
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.norneno.R
import com.norneno.data.db.dto.User
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.OrderTestHost
import com.norneno.presentation.feature.OrderTestHost.addFood
import com.norneno.presentation.feature.OrderTestHost.waitFor
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import com.norneno.presentation.feature.personalinfo.view.PersonalTextFieldView
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity
import com.norneno.presentation.feature.webpayment.view.NorneNoWebView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class CheckoutTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        OrderTestHost.saveLocation(server, User().apply {
            name = "Анна"
            address.street = "Ленина"
            address.home = "5"
        })
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The basket holds two pizzas with cheese sauce and a lemonade; the checkout form comes filled
     * from the saved user, the phone is typed as digits, "Заказать" sends the order in cash.
     */
    private fun openCheckout(): Pair<MainActivity, Activity> {
        val main = OrderTestHost.openMain(MenuTypeItem.BASKET)
        addFood(main.basket, server, 1, 0, listOf(12), listOf(12))
        addFood(main.basket, server, 9, 0, listOf())
        PersonalInfoActivity.startActivityForResult(main, false, 2)
        val checkout = AppHost.open(shadowOf(main).nextStartedActivityForResult.intent)
        field(checkout, R.string.personal_info_mobile).setText("9123456789")
        return main to checkout
    }

    @Test
    fun cashOrderReachesTheServerAndClearsTheBasket() {
        val (main, checkout) = openCheckout()
        assertEquals("Анна", field(checkout, R.string.personal_info_name).text.toString())
        assertEquals("+7 (912) 345-67-89", field(checkout, R.string.personal_info_mobile).text.toString())
        field(checkout, R.string.personal_info_sdachas).setText("5000")

        checkout.findViewById<View>(R.id.send_order).performClick()
        assertTrue(waitFor { server.orders().isNotEmpty() && AppHost.dialogTexts().isNotEmpty() })

        val body = server.orders().single().body
        val fields = body.getAsJsonObject("fields")
        assertEquals("Анна", fields["name"].asString)
        assertEquals("+7 (912) 345-67-89", fields["phone"].asString)
        assertEquals("Ленина", fields["street"].asString)
        assertEquals("5000", fields["change"].asString)
        assertEquals(1, body["payment_id"].asInt)
        val items = body.getAsJsonArray("items").map { it.asJsonObject }
        assertEquals(listOf(101 to 2, 901 to 1), items.map { it["id"].asInt to it["count"].asInt })
        assertEquals(12, items[0].getAsJsonArray("modifiers")[0].asJsonObject["id"].asInt)
        assertEquals(840.0 - 42 + 150 + 100, server.orders().single().totalCost(), 0.001)

        assertTrue(AppHost.dialogTexts().contains(checkout.getString(R.string.personal_info_order_sent)))
        OrderTestHost.confirmDialog()
        assertTrue(main.basket.isEmpty)
        assertTrue(checkout.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).resultCode)
    }

    @Test
    fun onlineOrderIsPaidOnThePaymentPage() {
        val (main, checkout) = openCheckout()
        checkout.findViewById<Spinner>(R.id.selected_payment_method).setSelection(2)
        AppHost.idle()

        checkout.findViewById<View>(R.id.send_order).performClick()
        assertTrue(waitFor {
            shadowOf(checkout).peekNextStartedActivityForResult()?.intent?.component?.className == WebPaymentActivity::class.java.name
        })
        val started = shadowOf(checkout).nextStartedActivityForResult
        assertEquals(1, server.transactions().size)
        assertTrue(server.orders().isEmpty())

        val payment = Robolectric.buildActivity(WebPaymentActivity::class.java, started.intent).setup().get()
        val webView = payment.findViewById<NorneNoWebView>(R.id.payment_d3s_view)
        val pageUrl = shadowOf(webView).lastLoadedUrl
        // The browser's part: the page's "Оплатить" link leads (by a redirect) to the success url.
        val page = get(pageUrl)
        val payUrl = Regex("id=\"pay\" href=\"([^\"]+)\"").find(page.second)!!.groupValues[1]
        val backUrl = get(payUrl).first!!
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, backUrl)

        assertTrue(payment.isFinishing)
        shadowOf(checkout).receiveResult(started.intent, shadowOf(payment).resultCode, null)
        AppHost.idle()
        assertTrue(AppHost.dialogTexts().contains(checkout.getString(R.string.personal_info_warning_web_delay)))
        val order = server.orders().single()
        assertTrue(order.web)
        assertEquals(3, order.body["payment_id"].asInt)
        OrderTestHost.confirmDialog()
        assertTrue(main.basket.isEmpty)
    }

    /**
     * The url a redirect leads to, and the page's text.
     */
    private fun get(url: String): Pair<String?, String> {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        val text = (if (connection.responseCode < 400) connection.inputStream else connection.errorStream)
                .bufferedReader().readText()
        return connection.getHeaderField("Location") to text
    }

    private fun field(activity: Activity, hintResId: Int): EditText =
            OrderTestHost.views(activity.window.decorView, PersonalTextFieldView::class.java)
                    .first { it.findViewById<TextInputLayout>(R.id.personal_hint).hint.toString()
                            .removeSuffix("*") == activity.getString(hintResId) }
                    .findViewById(R.id.personal_value)
}
