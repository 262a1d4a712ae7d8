/*
 * Drives the checkout form in Robolectric from a basket built against a local backend, and checks
 * what reaches the server as an order. openCheckout edits the data of branch 101, saves a location
 * and a user, and fills the basket. It then starts the form from the main screen and opens the
 * intent that was launched. Each test fills fields found by their hints, presses send and, since
 * the order is sent later, waits for the sent dialog. The tests cover cash and online payment, the
 * required fields and the phone mask, missing delivery info, and pre-orders checked against
 * working hours built by schedule and weekDay.
 */
package com.norneno.presentation.feature.personalinfo

import android.app.Activity
import android.support.design.widget.TextInputLayout
import android.text.InputType
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.norneno.R
import com.norneno.data.db.DataBaseHelper
import com.norneno.data.db.dto.User
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.OrderTestHost
import com.norneno.presentation.feature.OrderTestHost.notice
import com.norneno.presentation.feature.OrderTestHost.views
import com.norneno.presentation.feature.OrderTestHost.waitFor
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import com.norneno.presentation.feature.personalinfo.view.PersonalTextFieldView
import com.norneno.presentation.feature.personalinfo.view.PreOrderView
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity
import com.norneno.presentation.feature.webpayment.view.NorneNoWebView
import com.norneno.presentation.utils.PhoneNumberUtils
import com.norneno.server.AppHost
import com.norneno.server.BackendServer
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
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class CheckoutTest {

    /**
     * A new server is started for each test and stopped in tearDown, so branch data edited in one
     * test stays within that test.
     */
    private lateinit var server: BackendServer
    /**
     * Set by openCheckout or by the test itself, and read afterwards to check that the basket was
     * emptied.
     */
    private lateinit var main: MainActivity
    /**
     * The user has a name, street and house but no phone, so tests that send an order must type
     * the phone in.
     */
    private val anna = User().apply { name = "Анна"; address.street = "Ленина"; address.home = "5" }

    @Before
    fun setUp() {
        server = BackendServer.start(0)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The checkout form (the branch's data changed first by [change]) over a basket of two
     * Margheritas with cheese sauce, one with garlic sauce, and a lemonade.
     */
    private fun openCheckout(pickup: Boolean = false, user: User? = anna, change: (JsonObject) -> Unit = {}): Activity {
        // The branch is changed before the location is saved and the main screen opens, so the app
        // reads the changed data from the start.
        server.updateData { change(it.getAsJsonObject("branches").getAsJsonObject("101")) }
        OrderTestHost.saveLocation(server, user)
        main = OrderTestHost.openMain(MenuTypeItem.BASKET)
        // Three Margherita units get the modifier lists [12], [13] and [12]. The order body later
        // groups the two equal units into one item of count 2 and sends the other as count 1.
        OrderTestHost.addFood(main.basket, server, 1, 0, listOf(12), listOf(13), listOf(12))
        OrderTestHost.addFood(main.basket, server, 9, 0, listOf())
        // The form is started for a result with request code 2. Robolectric only records that
        // intent, so the test opens it by hand from the main screen's shadow.
        PersonalInfoActivity.startActivityForResult(main, pickup, 2)
        return AppHost.open(shadowOf(main).nextStartedActivityForResult.intent)
    }

    /**
     * Matches on the hint with a trailing * removed, since required fields show a star, as in
     * "Имя*". first throws if no field has that hint.
     */
    private fun fieldView(activity: Activity, hintResId: Int) = views(activity.window.decorView, PersonalTextFieldView::class.java)
            .first { hint(it).removeSuffix("*") == activity.getString(hintResId) }

    private fun hint(view: PersonalTextFieldView) = view.findViewById<TextInputLayout>(R.id.personal_hint).hint.toString()

    private fun field(activity: Activity, hintResId: Int): EditText = fieldView(activity, hintResId).findViewById(R.id.personal_value)

    private fun send(activity: Activity) {
        activity.findViewById<View>(R.id.send_order).performClick()
        AppHost.idle()
    }

    /**
     * Sending finishes later, so this polls until the order-sent dialog appears and fails the test
     * if it never does.
     */
    private fun waitForSent(activity: Activity) =
            assertTrue(waitFor { AppHost.dialogTexts().contains(activity.getString(R.string.personal_info_order_sent)) })

    @Test
    fun cashOrderReachesTheServerAndClearsTheBasket() {
        val checkout = openCheckout()
        assertEquals("Анна", field(checkout, R.string.personal_info_name).text.toString())
        // Ten digits typed without a prefix come back in the order body masked as +7 (912)
        // 345-67-89.
        field(checkout, R.string.personal_info_mobile).setText("9123456789")
        field(checkout, R.string.personal_info_sdachas).setText("5000")
        send(checkout)
        waitForSent(checkout)

        val body = server.orders().single().body
        val fields = body.getAsJsonObject("fields")
        assertEquals(listOf("Анна", "+7 (912) 345-67-89", "Ленина", "5000"), listOf("name", "phone", "street", "change").map { fields[it].asString })
        // Cash is the default method and is sent as payment_id 1. In the other tests, list
        // position 1 is sent as 2 and position 2 as 3.
        assertEquals(1, body["payment_id"].asInt)
        assertEquals(listOf(101 to 2, 101 to 1, 901 to 1), body.getAsJsonArray("items").map { it.asJsonObject["id"].asInt to it.asJsonObject["count"].asInt })
        assertEquals(1447.0, server.orders().single().totalCost(), 0.001)

        // Confirming the sent dialog empties the basket and closes the form with RESULT_OK.
        OrderTestHost.confirmDialog()
        assertTrue(main.basket.isEmpty)
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).resultCode)
    }

    @Test
    fun onlineOrderIsPaidOnThePaymentPage() {
        val checkout = openCheckout()
        field(checkout, R.string.personal_info_mobile).setText("9123456789")
        // Position 2 of the payment list leads from sending to the payment page instead of
        // straight to an order.
        checkout.findViewById<Spinner>(R.id.selected_payment_method).setSelection(2)
        AppHost.idle()
        send(checkout)
        assertTrue(waitFor {
            shadowOf(checkout).peekNextStartedActivityForResult()?.intent?.component?.className == WebPaymentActivity::class.java.name
        })
        val started = shadowOf(checkout).nextStartedActivityForResult
        // No order is stored until the payment page reports back.
        assertTrue(server.orders().isEmpty())

        val payment = Robolectric.buildActivity(WebPaymentActivity::class.java, started.intent).setup().get()
        val webView = payment.findViewById<NorneNoWebView>(R.id.payment_d3s_view)
        // The browser's part: the page's "Оплатить" link leads (by a redirect) to the success url.
        val page = get(shadowOf(webView).lastLoadedUrl).second
        val backUrl = get(Regex("id=\"pay\" href=\"([^\"]+)\"").find(page)!!.groupValues[1]).first!!
        // The success url is handed to the page's client in place of the web view, and this
        // finishes the payment screen.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, backUrl)

        assertTrue(payment.isFinishing)
        // The payment screen's result is passed back to the form by hand. The form then shows the
        // delay warning, and the order is recorded as a web order with payment_id 3.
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
        // Redirects are not followed, so a redirect's Location header is read instead of its
        // target. For a plain page that header is null, and only the text is used.
        connection.instanceFollowRedirects = false
        return connection.getHeaderField("Location") to connection.inputStream.bufferedReader().readText()
    }

    @Test
    fun requiredFieldsAndThePhoneAreCheckedAndThePhoneIsMasked() {
        // With no saved user, every required field starts empty.
        val checkout = openCheckout(user = null)
        send(checkout)
        assertEquals(checkout.getString(R.string.error_wrong_info), notice(checkout))
        val withError = views(checkout.window.decorView, PersonalTextFieldView::class.java)
                .filter { it.findViewById<TextInputLayout>(R.id.personal_hint).error != null }.map { hint(it) }
        // All four required fields show an error at the same time, and each hint ends in a star.
        assertEquals(listOf("Имя*", "Телефон*", "Улица*", "Дом*"), withError)
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field(checkout, R.string.personal_info_email).inputType)

        field(checkout, R.string.personal_info_name).setText("Анна")
        field(checkout, R.string.personal_info_street).setText("Ленина")
        field(checkout, R.string.personal_info_house).setText("5")
        val phone = field(checkout, R.string.personal_info_mobile)
        // The mask fills in as digits arrive, so five digits give +7 (912) 34.
        phone.setText("91234")
        assertEquals("+7 (912) 34", phone.text.toString())
        send(checkout)
        assertEquals(checkout.getString(R.string.error_wrong_phone),
                fieldView(checkout, R.string.personal_info_mobile).findViewById<TextInputLayout>(R.id.personal_hint).error)
        assertTrue(server.orders().isEmpty())

        // A number typed with its +7 and spaces is reduced to the same ten digits and is not
        // prefixed twice.
        phone.setText("+7 912 345 67 89")
        assertEquals("+7 (912) 345-67-89", phone.text.toString())
        send(checkout)
        waitForSent(checkout)
        // After a successful send, the entered name, phone and street are stored as the user.
        val user = DataBaseHelper(checkout).getUserDao().getUser()
        assertEquals(listOf("Анна", "+7 (912) 345-67-89", "Ленина"), listOf(user.name, user.phone, user.address.street))

        assertEquals("+7 (912) 345-67-89", PhoneNumberUtils.formatNumberPhone("9123456789", "+7 (___) ___-__-__"))
        // Fewer digits than the mask's ten places leave the input unchanged.
        assertEquals("9123456", PhoneNumberUtils.formatNumberPhone("9123456", "+7 (___) ___-__-__"))
        // An empty mask gives no watcher at all.
        assertNull(PhoneNumberUtils.createWatcher(""))
    }

    @Test
    fun aCheckoutMissingTheDeliveryInfoGoesBackToTheLocationChoice() {
        OrderTestHost.saveLocation(server, anna)
        main = OrderTestHost.openMain(MenuTypeItem.BASKET)
        val settings = DataBaseHelper(main).getSettingsDao()
        // Delivery info is saved after the main screen opens, so the test waits for it before
        // deleting it.
        assertTrue(waitFor { settings.getDeliveryInfo() != null })
        settings.deleteById("DeliveryInfo")
        PersonalInfoActivity.startActivityForResult(main, false, 2)
        val checkout = Robolectric.buildActivity(PersonalInfoActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        // Without delivery info the form sends the user back to choosing a location, and the
        // regional settings are gone as well.
        assertEquals(LocationActivity::class.java.name, shadowOf(checkout).nextStartedActivity.component!!.className)
        assertNull(settings.getRegionalSettings())
    }

    @Test
    fun aClosedShopTakesOnlyAPreOrderWhichIsSentWithThePickupOrder() {
        val today = Calendar.getInstance()
        // Today is the only day off, so the shop is closed now, while a pre-order for tomorrow
        // falls in working hours.
        val checkout = openCheckout(pickup = true, user = anna.apply { phone = "+7 (912) 345-67-89" }) { branch ->
            branch.add("work_time", schedule(weekDay(today)))
        }
        val addresses = checkout.findViewById<Spinner>(R.id.pickup_address_choose)
        // The pickup addresses load later, so the test waits for both of them before choosing the
        // second.
        assertTrue(waitFor { addresses.adapter?.count == 2 })
        addresses.setSelection(1)
        checkout.findViewById<Spinner>(R.id.selected_payment_method).setSelection(1)
        field(checkout, R.string.personal_info_sdachas).setText("5000")
        AppHost.idle()
        send(checkout)
        // A closed shop refuses the order until a pre-order is switched on.
        assertEquals(checkout.getString(R.string.error_wrong_pre_order), notice(checkout))
        assertTrue(server.orders().isEmpty())

        checkout.findViewById<CheckBox>(R.id.pre_order_enabled_checkbox).isChecked = true
        val tomorrowNoon = (today.clone() as Calendar).apply {
            add(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        // Sets the time on the pre-order view directly, without going through its pickers.
        views(checkout.window.decorView, PreOrderView::class.java).single().currentDateTime.time = tomorrowNoon.time
        send(checkout)
        waitForSent(checkout)

        val body = server.orders().single().body
        assertEquals(mapOf("name" to "Анна", "phone" to "+7 (912) 345-67-89"),
                body.getAsJsonObject("fields").entrySet().associate { it.key to it.value.asString })
        assertEquals(listOf(2, 2), listOf(body["payment_id"].asInt, body["pickup_address_id"].asInt))
        assertTrue(body["is_pickup"].asBoolean)
        // The pre-order time is sent as local date and time, here tomorrow at 12:00:00.
        assertEquals(SimpleDateFormat("yyyy-MM-dd 12:00:00", Locale.ROOT).format(tomorrowNoon.time), body["pre_order_time"].asString)
        // The pickup order carries a 15% discount.
        assertEquals(15.0, body["discount_percent"].asDouble, 0.0)
        assertEquals(listOf("101 2 [12]", "101 1 [13]", "901 1 []"), body.getAsJsonArray("items").map { it.asJsonObject }.map { item ->
            "${item["id"]} ${item["count"]} ${item.getAsJsonArray("modifiers").map { it.asJsonObject["id"].asInt }}"
        })
        // The server's record shows the address of the chosen pickup point.
        assertEquals("ул. Урицкого, 5", server.orders().single().history()["address"].asString)
    }

    @Test
    fun aClosedShopWithPreOrdersOnlyInWorkingHoursTakesNoOrder() {
        val checkout = openCheckout { branch ->
            branch.add("work_time", schedule(weekDay(Calendar.getInstance())))
            // only_work forbids pre-orders outside working hours, so with today off the form
            // refuses with the shop-closed notice.
            branch.getAsJsonObject("regional_settings").getAsJsonObject("pre_order").addProperty("only_work", true)
        }
        field(checkout, R.string.personal_info_mobile).setText("9123456789")
        checkout.findViewById<CheckBox>(R.id.pre_order_enabled_checkbox).isChecked = true
        send(checkout)
        assertEquals(checkout.getString(R.string.error_shop_closed), notice(checkout))
        assertTrue(server.orders().isEmpty())
    }

    @Test
    fun preOrderTimeNeedsTheLeadTimeAWeekAtMostAndWorkingHours() {
        val now = Calendar.getInstance()
        val closedDay = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 2) }
        val checkout = openCheckout { branch ->
            branch.add("work_time", schedule(weekDay(closedDay), end = "00:00"))
            branch.getAsJsonObject("regional_settings").getAsJsonObject("pre_order").addProperty("min_time", 0)
        }
        val preOrderView = views(checkout.window.decorView, PreOrderView::class.java).single()
        // Returns null when the time passes the check, otherwise the notice the check showed.
        fun check(time: Calendar): String? {
            preOrderView.currentDateTime.time = time.time
            return if (preOrderView.checkCorrectTimePreOrder()) null else notice(checkout)
        }
        fun inMinutes(minutes: Int) = (now.clone() as Calendar).apply { add(Calendar.MINUTE, minutes) }

        // A time one minute in the past is rejected as being before now.
        assertEquals(checkout.getString(R.string.pre_order_error_time_before), check(inMinutes(-1)))
        // No minimum of its own: the district's delivery time (45 minutes) is the lead time.
        assertEquals("Предзаказ можно сделать не раньше чем через 45 мин.", check(inMinutes(40)))
        assertNull(check(inMinutes(50)))
        // Eight days ahead is past the allowed week.
        assertEquals(checkout.getString(R.string.pre_order_error_max_interval), check(inMinutes(8 * 24 * 60)))
        // Two days on is the day off, so it is rejected as outside working hours.
        assertEquals(checkout.getString(R.string.pre_order_error_check_is_work), check(closedDay))
        // The shop is open now, and the pre-order view is expected to stay disabled.
        assertFalse(preOrderView.isEnabled)
    }

    /**
     * Calendar counts Sunday as 1 and the server counts Monday as 1. So Monday (2) becomes 1,
     * Saturday (7) becomes 6 and Sunday (1) becomes 7.
     */
    private fun weekDay(calendar: Calendar) = calendar.get(Calendar.DAY_OF_WEEK).let { if (it == Calendar.SUNDAY) 7 else it - 1 }

    /**
     * Every week day but the given one ("00:00" to "00:00" is round the clock).
     */
    private fun schedule(dayOff: Int, end: String = "23:59") = JsonArray().apply {
        (1..7).filter { it != dayOff }.forEach { day ->
            add(JsonObject().apply { addProperty("day", day); addProperty("start", "00:00"); addProperty("end", end) })
        }
    }
}
