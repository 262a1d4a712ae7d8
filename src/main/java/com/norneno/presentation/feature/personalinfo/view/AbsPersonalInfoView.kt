/*
 * Runs an order form for personal data: it collects the customer's fields, a payment method and an
 * optional pre-order time, then hands a JSON order to a listener. On construction it injects its
 * dependencies and loads the stored user and location settings. If any setting is missing, it
 * resets them and opens LocationActivity instead of wiring the send button. populate(basket) must
 * run before the send button is tapped, because it creates currFields, currValues, the payment
 * choice and the change field that the click handler reads. Subclasses add the form fields and
 * build the JSON through the two abstract hooks.
 */
package com.norneno.presentation.feature.personalinfo.view

import android.app.Activity
import android.content.Context
import android.support.annotation.AttrRes
import android.support.design.widget.Snackbar
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.norneno.R
import com.norneno.analytics.eventprovider.OrderEvents
import com.norneno.data.SharedPrefUtil
import com.norneno.data.db.DataBaseHelper
import com.norneno.data.db.dao.SettingsDao
import com.norneno.data.db.dto.User
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.TextData
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.payment.Payment
import com.norneno.data.dto.payment.UrlBack
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.settings.isEnable
import com.norneno.data.dto.settings.isOfferedWhenClosed
import com.norneno.domain.Basket
import com.norneno.domain.Globals
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.managers.DeliveryManager
import com.norneno.domain.managers.OrderManager
import com.norneno.domain.managers.TextDataManager
import com.norneno.extension.bind
import com.norneno.extension.gone
import com.norneno.extension.isNullOrEmpty
import com.norneno.extension.visible
import com.norneno.presentation.base.activity.NorneNoBaseActivity
import com.norneno.presentation.base.dialog.MessageDialog
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.personalinfo.model.TextDataModel
import com.norneno.presentation.feature.personalinfo.model.TextDataModelMapper
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName
import com.norneno.presentation.utils.SnackBarManagers
import com.norneno.uikit.snakbar.ExtendedSnackBar
import com.google.gson.JsonObject
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import javax.inject.Inject

/**
 * Subclasses implement addingFields, which receives the field definitions from the regional
 * settings, and getStringOrder, which turns the filled values into the order JSON.
 */
abstract class AbsPersonalInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    @Inject
    lateinit var norneNoController: NorneNoController

    @Inject
    lateinit var dataBaseHelper: DataBaseHelper

    @Inject
    lateinit var settingsDao: SettingsDao

    private val textDataManager = TextDataManager()

    protected val fieldsGroup: LinearLayout by bind(R.id.all_fields_group)

    /**
     * This is the "change" field created in initPaymentsField's sibling initChangeField, and it is
     * visible only while the chosen payment is cash. It is assigned in populate, so it is
     * uninitialized until populate has run.
     */
    private lateinit var cashTextDataView: View

    private var user: User? = null

    protected lateinit var orderManager: OrderManager

    protected var city: City? = null

    protected var district: District? = null

    protected var regionalSettings: RegionalSettings? = null

    protected var deliveryInfo: DeliveryInfo? = null

    /**
     * currFields and currValues are filled together by createTextFieldItem, so every field model
     * has its view keyed by the model's name.
     */
    private lateinit var currFields: MutableList<TextDataModel>

    private var currentPaymentMethod: Payment? = null

    private lateinit var currValues: MutableMap<TextDataModelName, PersonalTextFieldView>

    private var deliveryManager: DeliveryManager? = null

    /**
     * This stays null unless pre-order is enabled in the regional settings.
     */
    private var preOrderView: PreOrderView? = null

    var listener: Listener? = null

    init {
        inflate(context, R.layout.personal_info_view, this)

        // The hosting context must be a NorneNoBaseActivity, otherwise this cast throws during
        // inflation.
        ((context as NorneNoBaseActivity).application as Globals).appComponent.inject(this)
        user = dataBaseHelper.getUserDao().getUser()

        val city = settingsDao.getCity()

        val district = settingsDao.getDistrict()
        val regionalSettings = settingsDao.getRegionalSettings()

        val deliveryInfo = settingsDao.getDeliveryInfo()

        this.city = city
        this.district = district
        this.regionalSettings = regionalSettings
        this.deliveryInfo = deliveryInfo

        // All four settings must be present. Otherwise deliveryManager stays null and the send
        // button gets no click listener.
        if (regionalSettings != null && district != null && city != null && deliveryInfo != null) {
            deliveryManager = DeliveryManager(city, district, deliveryInfo)

            setListeners()
        } else {
            norneNoController.resetAllSettings()
            LocationActivity.startActivityAsTop(context)
        }
    }

    private fun setListeners() {
        findViewById<View>(R.id.send_order).setOnClickListener {
            // Validation uses the phone pattern kept in shared preferences. The user data is saved
            // before the opening-hours check in sendOrder, so it is kept even when that check then
            // refuses the order.
            if (textDataManager.checkInputDataFields(currFields, currValues, SharedPrefUtil.getPhoneRegular(context))) {
                saveAllUserData()
                sendOrder()
            } else {
                val textError = context.getString(R.string.error_wrong_info)
                SnackBarManagers.show(ExtendedSnackBar(fieldsGroup, textError, Snackbar.LENGTH_SHORT)
                        .snackBar)
            }
        }
    }

    protected abstract fun getStringOrder(preOrderCalendar: Calendar?, currValues: Map<TextDataModelName, PersonalTextFieldView>, currentPaymentMethod: Payment): JsonObject

    private fun sendOrder() {
        if (checkCorrectTime()) {
            // The pre-order time is passed only when the pre-order view exists and is switched on.
            // Otherwise null is sent, which marks an order without a pre-order time.
            val isEnabledPreOrder = preOrderView != null && preOrderView!!.isEnabled
            val currentDateTime = if (isEnabledPreOrder) preOrderView!!.currentDateTime else null
            sendOrderRequest(currentDateTime)
        }
    }

    private fun checkCorrectTime(): Boolean {
        var check = true
        // While the shop is open the pre-order state is not looked at, and the order always passes
        // this check.
        if (!deliveryManager!!.checkInNotWork()) return true

        // When closed, the order is allowed only where the menu offers the pre-order, the pre-order
        // is switched on and its time passes checkCorrectTimePreOrder().
        if (!isOfferedWhenClosed(regionalSettings!!.preOrderSettings)) {
            showMessage(R.string.error_shop_closed)
            check = false
        } else {
            if (!preOrderView!!.isEnabled) {
                showMessage(R.string.error_wrong_pre_order)
                check = false
            } else {
                check = preOrderView!!.checkCorrectTimePreOrder()
            }
        }

        return check
    }

    private fun showMessage(messageId: Int) {
        SnackBarManagers.show(ExtendedSnackBar(this, context.getString(messageId), Snackbar.LENGTH_SHORT).snackBar)
    }

    private fun sendOrderRequest(preOrderCalendar: Calendar?) {
        // currentPaymentMethod is set by initPaymentsField during populate.
        val order = getStringOrder(preOrderCalendar, currValues, currentPaymentMethod!!)
        // Web payments go through onSendWebOrder together with their return URL, and all other
        // payments go through onSendOrderRequest. With no listener set, nothing is sent.
        if (currentPaymentMethod!!.isWeb) {
            listener?.onSendWebOrder(order, currentPaymentMethod!!.urlBack!!)
        } else {
            listener?.onSendOrderRequest(order)
        }
    }

    private fun saveAllUserData() {
        // saveDataInUser returns the user updated with the current field values, and that result
        // replaces the held user.
        user = textDataManager.saveDataInUser(user, currValues, currFields)
        dataBaseHelper.getUserDao().saveUser(user!!)
    }

    protected abstract fun addingFields(fields: List<TextData>)

    fun populate(basket: Basket) {
        currFields = ArrayList<TextDataModel>()
        currValues = HashMap<TextDataModelName, PersonalTextFieldView>()

        // Regional settings are required to build the order manager and the fields. Without them
        // the flow restarts at location selection.
        if (regionalSettings == null) {
            norneNoController.resetAllSettings()
            LocationActivity.startActivityAsTop(context)
            return
        }

        orderManager = OrderManager(basket, regionalSettings!!)

        val payments = regionalSettings!!.payments
        // With null or no payment methods the order cannot be placed, so closing the dialog
        // finishes the hosting activity.
        if (payments.isNullOrEmpty()) {
            val dialog = MessageDialog(context, R.string.error_empty_payments)
            dialog.closeConsumer = { (it as Activity).finish() }
            dialog.show()
            return
        }

        // The old views and state are cleared so that calling populate again does not duplicate
        // fields or keep a stale payment or pre-order view.
        fieldsGroup.removeAllViews()

        preOrderView = null
        currentPaymentMethod = null
        currFields.clear()
        currValues.clear()

        // This order of calls is required. initChangeField reads currentPaymentMethod, which
        // initPaymentsField sets first.
        addingFields(regionalSettings!!.fields!!)
        initPaymentsField(payments!!)
        initPreOrderField(regionalSettings!!)
        initChangeField()

        // The field values are prefilled from the stored user, if one exists.
        if (user != null) {
            textDataManager.setDataInEditText(currValues, currFields, user!!)
        }
    }

    abstract fun updateAddressesPickupView(addresses: List<PickupAddress>)

    protected fun createTextFieldItem(textData: TextData, parent: LinearLayout, isRequestFocus: Boolean): View {
        val inflater = LayoutInflater.from(context)
        val personalTextFieldView = inflater.inflate(R.layout.list_item_pers, parent, false) as PersonalTextFieldView

        val textDataModel = TextDataModelMapper.map(context, textData)

        // Each edit is written into the user and saved at once. This needs a stored user to exist.
        personalTextFieldView.populate(textDataModel, isRequestFocus) { name, value ->
            user!!.setData(name, value)
            dataBaseHelper.getUserDao().saveUser(user!!)
        }

        // Registering the field here makes it part of validation, of saving and of the values
        // passed to getStringOrder.
        currFields.add(textDataModel)
        currValues[textDataModel.name] = personalTextFieldView
        return personalTextFieldView
    }

    private fun initPaymentsField(payments: List<Payment>) {
        // populate resets currentPaymentMethod to null, so the first payment becomes the default.
        // For example, with [cash, card] cash is preselected and a spinner is added. With only
        // [card], card is used and no spinner is shown.
        if (payments.size == 1 || currentPaymentMethod == null) {
            currentPaymentMethod = payments[0]
        }
        if (payments.size > 1)
            addSelectedPaymentView(payments)
    }

    private fun addSelectedPaymentView(payments: List<Payment>) {
        val inflater = LayoutInflater.from(context)
        val spinnerView = inflater.inflate(R.layout.spinner_payment_method_view, fieldsGroup, false) as SelectedPaymentView
        spinnerView.setPayments(payments)
        // Picking a payment updates the current method, logs the choice and shows the change field
        // only for cash.
        spinnerView.listener = { payment ->
            currentPaymentMethod = payment
            OrderEvents.chosenPayment(payment.name)
            if (payment.isCash) {
                cashTextDataView.visible()
            } else {
                cashTextDataView.gone()
            }
        }
        fieldsGroup.addView(spinnerView)
    }

    private fun initPreOrderField(regionalSettings: RegionalSettings) {
        // The pre-order picker is added only when pre-order is enabled. checkCorrectTime relies on
        // preOrderView when the shop is closed.
        if (isEnable(regionalSettings.preOrderSettings)) {
            val inflater = LayoutInflater.from(context)
            val preOrderView = inflater.inflate(R.layout.pickers_pre_order_view, fieldsGroup, false) as PreOrderView
            this.preOrderView = preOrderView
            fieldsGroup.addView(preOrderView)
        }
    }

    private fun initChangeField() {
        // The change field is created for every payment setup, and only its visibility follows the
        // payment type.
        cashTextDataView = createTextFieldItem(TextData("change", false, "change"), fieldsGroup, false)
        fieldsGroup.addView(cashTextDataView)
        if (currentPaymentMethod!!.isCash) {
            cashTextDataView.visible()
        } else {
            cashTextDataView.gone()
        }
    }

    /**
     * The host implements this to send the finished order, with web payments handled through their
     * own callback.
     */
    interface Listener {
        fun onSendOrderRequest(order: JsonObject)
        fun onSendWebOrder(order: JsonObject, urlBack: UrlBack)
    }
}
