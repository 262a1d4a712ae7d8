package com.norneno.presentation.feature.personalinfo

import android.app.Activity
import android.support.design.widget.TextInputLayout
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.norneno.R
import com.norneno.data.db.DataBaseHelper
import com.norneno.data.db.dto.User
import com.norneno.presentation.feature.OrderTestHost
import com.norneno.presentation.feature.OrderTestHost.addFood
import com.norneno.presentation.feature.OrderTestHost.notice
import com.norneno.presentation.feature.OrderTestHost.waitFor
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import com.norneno.presentation.feature.personalinfo.fragment.PersonalInfoFragment
import com.norneno.presentation.feature.personalinfo.view.PersonalTextFieldView
import com.norneno.presentation.feature.personalinfo.view.PreOrderView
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private const val PHONE_MASK = "+7 (___) ___-__-__"

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class CheckoutRulesTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start(0)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The checkout form over the branch's settings (changed first by [change]), the basket holding
     * two Margheritas with cheese sauce, one with garlic sauce, and a lemonade.
     */
    private fun openCheckout(pickup: Boolean, user: User? = null, change: (JsonObject) -> Unit = {}): Activity {
        server.updateData { change(it.getAsJsonObject("branches").getAsJsonObject("101")) }
        OrderTestHost.saveLocation(server, user)
        OrderTestHost.saveBranchSettings(server)
        AppHost.bindSpiceService()
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PersonalInfoActivity.startActivityForResult(caller, pickup, 1)
        val checkout = AppHost.open(shadowOf(caller).nextStartedActivityForResult.intent)
        val basket = (checkout.fragmentManager.findFragmentByTag(PersonalInfoFragment.TAG) as PersonalInfoFragment).basket
        addFood(basket, server, 1, 0, listOf(12), listOf(13), listOf(12))
        addFood(basket, server, 9, 0, listOf())
        return checkout
    }

    private fun fieldView(activity: Activity, hintResId: Int): PersonalTextFieldView =
            OrderTestHost.views(activity.window.decorView, PersonalTextFieldView::class.java)
                    .first { hint(it).removeSuffix("*") == activity.getString(hintResId) }

    private fun hint(view: PersonalTextFieldView) = view.findViewById<TextInputLayout>(R.id.personal_hint).hint.toString()

    private fun field(activity: Activity, hintResId: Int): EditText = fieldView(activity, hintResId).findViewById(R.id.personal_value)

    private fun send(activity: Activity) {
        activity.findViewById<View>(R.id.send_order).performClick()
        AppHost.idle()
    }

    @Test
    fun requiredFieldsAndThePhoneAreCheckedAndThePhoneIsMasked() {
        val checkout = openCheckout(pickup = false)
        send(checkout)
        assertEquals(checkout.getString(R.string.error_wrong_info), notice(checkout))
        val withError = OrderTestHost.views(checkout.window.decorView, PersonalTextFieldView::class.java)
                .filter { it.findViewById<TextInputLayout>(R.id.personal_hint).error != null }.map { hint(it) }
        assertEquals(listOf("Имя*", "Телефон*", "Улица*", "Дом*"), withError)

        field(checkout, R.string.personal_info_name).setText("Анна")
        field(checkout, R.string.personal_info_street).setText("Ленина")
        field(checkout, R.string.personal_info_house).setText("5")
        val phone = field(checkout, R.string.personal_info_mobile)
        phone.setText("91234")
        assertEquals("+7 (912) 34", phone.text.toString())
        send(checkout)
        assertEquals(checkout.getString(R.string.error_wrong_phone),
                fieldView(checkout, R.string.personal_info_mobile).findViewById<TextInputLayout>(R.id.personal_hint).error)
        assertTrue(server.orders().isEmpty())

        phone.setText("+7 912 345 67 89")
        assertEquals("+7 (912) 345-67-89", phone.text.toString())
        send(checkout)
        assertTrue(waitFor { server.orders().size == 1 })
        val user = DataBaseHelper(checkout).getUserDao().getUser()
        assertEquals(listOf("Анна", "+7 (912) 345-67-89", "Ленина"), listOf(user.name, user.phone, user.address.street))

        assertEquals("+7 (912) 345-67-89", PhoneNumberUtils.formatNumberPhone("89123456789".substring(1), PHONE_MASK))
        assertEquals("9123456", PhoneNumberUtils.formatNumberPhone("9123456", PHONE_MASK))
        assertNull(PhoneNumberUtils.createWatcher(""))
    }

    @Test
    fun aClosedShopTakesOnlyAPreOrderWhichIsSentWithThePickupOrder() {
        val today = Calendar.getInstance()
        val checkout = openCheckout(pickup = true, User().apply { name = "Анна"; phone = "+7 (912) 345-67-89" }) { branch ->
            branch.add("work_time", schedule(weekDay(today)))
        }
        assertTrue(waitFor { checkout.findViewById<Spinner>(R.id.pickup_address_choose).adapter?.count == 2 })
        checkout.findViewById<Spinner>(R.id.pickup_address_choose).setSelection(1)
        checkout.findViewById<Spinner>(R.id.selected_payment_method).setSelection(1)
        field(checkout, R.string.personal_info_sdachas).setText("5000")
        AppHost.idle()

        send(checkout)
        assertEquals(checkout.getString(R.string.error_wrong_pre_order), notice(checkout))
        assertTrue(server.orders().toString() + server.requests(), server.orders().isEmpty())

        checkout.findViewById<CheckBox>(R.id.pre_order_enabled_checkbox).isChecked = true
        val preOrderView = OrderTestHost.views(checkout.window.decorView, PreOrderView::class.java).single()
        val tomorrowNoon = (today.clone() as Calendar).apply {
            add(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        preOrderView.currentDateTime.time = tomorrowNoon.time
        send(checkout)
        assertTrue(waitFor { server.orders().size == 1 })

        val body = server.orders().single().body
        assertEquals(mapOf("name" to "Анна", "phone" to "+7 (912) 345-67-89"),
                body.getAsJsonObject("fields").entrySet().associate { it.key to it.value.asString })
        assertEquals(2, body["payment_id"].asInt)
        assertTrue(body["is_pickup"].asBoolean)
        assertEquals(2, body["pickup_address_id"].asInt)
        assertEquals(SimpleDateFormat("yyyy-MM-dd 12:00:00", Locale.ROOT).format(tomorrowNoon.time), body["pre_order_time"].asString)
        assertEquals(15.0, body["discount_percent"].asDouble, 0.0)
        val items = body.getAsJsonArray("items").map { it.asJsonObject }
        assertEquals(listOf(Triple(101, 2, "[12]"), Triple(101, 1, "[13]"), Triple(901, 1, "[]")), items.map { item ->
            Triple(item["id"].asInt, item["count"].asInt, item.getAsJsonArray("modifiers").map { it.asJsonObject["id"].asInt }.toString())
        })
        assertEquals("ул. Урицкого, 5", server.orders().single().history()["address"].asString)
    }

    @Test
    fun preOrderTimeNeedsTheLeadTimeAWeekAtMostAndWorkingHours() {
        val now = Calendar.getInstance()
        val closedDay = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 2) }
        val checkout = openCheckout(pickup = false) { branch ->
            branch.add("work_time", schedule(weekDay(closedDay), start = "00:00", end = "00:00"))
            branch.getAsJsonObject("regional_settings").getAsJsonObject("pre_order").addProperty("min_time", 0)
        }
        val preOrderView = OrderTestHost.views(checkout.window.decorView, PreOrderView::class.java).single()
        fun check(time: Calendar): String? {
            preOrderView.currentDateTime.time = time.time
            return if (preOrderView.checkCorrectTimePreOrder()) null else notice(checkout)
        }
        fun inMinutes(minutes: Int) = (now.clone() as Calendar).apply { add(Calendar.MINUTE, minutes) }

        assertEquals(checkout.getString(R.string.pre_order_error_time_before), check(inMinutes(-1)))
        // No minimum of its own: the district's delivery time (45 minutes) is the lead time.
        assertEquals("Предзаказ можно сделать не раньше чем через 45 мин.", check(inMinutes(40)))
        assertNull(check(inMinutes(50)))
        assertEquals(checkout.getString(R.string.pre_order_error_max_interval), check(inMinutes(8 * 24 * 60)))
        assertEquals(checkout.getString(R.string.pre_order_error_check_is_work), check(closedDay))
        assertFalse(preOrderView.isEnabled)
    }

    private fun weekDay(calendar: Calendar) = calendar.get(Calendar.DAY_OF_WEEK).let { if (it == Calendar.SUNDAY) 7 else it - 1 }

    /**
     * Every week day but the given one.
     */
    private fun schedule(dayOff: Int, start: String = "00:00", end: String = "23:59") = JsonArray().apply {
        (1..7).filter { it != dayOff }.forEach { day ->
            add(JsonObject().apply { addProperty("day", day); addProperty("start", start); addProperty("end", end) })
        }
    }
}
