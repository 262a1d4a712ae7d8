package com.norneno.presentation.feature.personalinfo.view

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.content.Context
import android.support.annotation.AttrRes
import android.support.v4.text.HtmlCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatCheckBox
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.norneno.R
import com.norneno.data.SharedPrefUtil
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.TextData
import com.norneno.data.dto.payment.Payment
import com.norneno.domain.managers.OrderManager
import com.norneno.extension.bind
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.util.Calendar

const val CHANGE = "change"

/**
 * Base order form. Subclasses choose which fields go into the main group and how the order object
 * is built. This class wires up the totals, payment, preorder and the order button.
 */
abstract class AbsPersonalInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), KoinComponent, MapBottomMenu.ListenerMenuBottomSheet {


    private val totalProductView: TextView by bind(R.id.order_total_product)
    private val totalDeliveryView: TextView by bind(R.id.order_total_delivery)
    val fieldsGroup: ViewGroup by bind(R.id.fields_group)
    private val orderButton: AppCompatButton by bind(R.id.order_how_much)
    private val termsCheckBox: AppCompatCheckBox by bind(R.id.terms_cb)
    private val termsTextView: HtmlTextView by bind(R.id.terms_long_text)
    protected val orderManager: OrderManager by inject()
    protected val errorManager: ErrorManager by inject()


    private val fieldsAddressGroup: ViewGroup by bind(R.id.fields_address_group)
    private val mapPaymentView: MapPaymentView by bind(R.id.map_payment_view)
    private val mapPreOrderView: MapPreOrderView by bind(R.id.map_preorder_view)

    private var listener: Listener? = null
    private var order: JsonObject? = null
    private var enoughProductCost = 0L
    private var fields: List<TextData>? = null
    private var addressFields: List<TextData>? = null
    private val fieldsViews: MutableList<PersonalTextFieldView> = mutableListOf()
    private val fieldsAddressView: MutableList<PersonalTextFieldView> = mutableListOf()
    /**
     * Replaced on every attach because a cancelled scope cannot launch new coroutines.
     */
    private var coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)


    abstract fun updateAddressesPickupView(addresses: List<PickupAddress>)
    protected abstract fun getStringOrder(
        preOrderCalendar: Calendar?, currValues: Map<TextDataModelName, PersonalTextFieldView>,
        currentPaymentMethod: Payment
    ): JsonObject

    protected abstract fun addingFields(fields: List<TextData>)

    override fun onFinishInflate() {
        super.onFinishInflate()
        applyTerms()
        mapPaymentView.setLister {
            Logger.d("Map Bottom Sheet show")
            onShowBottomSheet()
        }
        mapPreOrderView.setLister(this)

        if (!isInEditMode) {
            orderManager.calcState.observeForever(calcObserver)
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The previous scope is cancelled first so that a second attach does not leave two
        // collectors writing to the same views.
        coroutineScope.cancel()
        coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        coroutineScope.launch {
            orderManager.deliveryCostFlow.collect {
                totalDeliveryView.text = it
            }
        }
        coroutineScope.launch {
            orderManager.totalCostFlow.collect {
                orderButton.text = it
            }
        }


        // The product total is shown only after populate has stored a non-zero sum. Until then,
        // the starting-price text is shown.
        if (!isInEditMode && enoughProductCost != 0L) {
            val totalWithVAT = MoneyUtils.calcTotalWithVAT(context, enoughProductCost)
            val totalProduct = MoneyUtils.calcTotalProduct(context, totalWithVAT)
            totalProductView.text = totalProduct
        } else {
            setStartId(totalProductView)
        }
        orderManager.updateOrderInfo(R.id.order_total_delivery, {}, {
            errorManager.postError(it)
        }, R.id.total_layout)

        // Empty pickup lists are skipped, so subclasses are never asked to show zero addresses.
        coroutineScope.launch {
            orderManager.addressesPickupFlow.collect {
                if (it.isNotEmpty()) {
                    updateAddressesPickupView(it)
                }

            }
        }
    }

    override fun onDetachedFromWindow() {
        // Collectors are stopped before detaching, so nothing updates these views while they are
        // off screen.
        coroutineScope.cancel()
        super.onDetachedFromWindow()
    }

    private fun applyTerms() {
        val terms = SharedPrefUtil.getSettings(context).terms
        // The checkbox itself gets no text because the terms are shown in the separate HTML view.
        // When no terms are saved, that view keeps its layout text.
        termsCheckBox.text = ""
        terms?.let { termsTextView.text = it }
    }

    private val calcObserver: Observer<OrderManager.CalcState> = Observer {
        // Identity comparison: the button is enabled only while the state is exactly the Calc
        // instance.
        orderButton.isEnabled = it === Calc
    }

    private fun setStartId(view: TextView) {
        val state = view.context.resources
            .getString(R.string.menu_restaurant_detail_order_total, view.context.resources.getString(R.string.start_price))
        view.text = state
    }

    protected fun createTextFieldItem(data: TextData, parent: ViewGroup, requestFocus: Boolean = false): PersonalTextFieldView {
        // Inflated without attaching. The caller adds the returned view to its own group.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rss_view_personal_text_field, this, false) as PersonalTextFieldView
        view.setErrorTextResId(Constants.EMPTY_RESOURCE_ID)
        view.populate(data, requestFocus) { _, _ -> }
        return view
    }

    fun setCurrentPaymentType(paymentType: Payment) {
        mapPaymentView.updateUI(paymentType)
        SharedPrefUtil.setSelectedPayment(context, paymentType::class.java.simpleName)
    }

    fun setLister(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Rebuilds both groups from scratch. Old views are removed first so repeated calls do not
     * stack fields. Fields whose group is "address" also go into the address group.
     */
    fun setFields(textFields: List<TextData>?) {
        fields = textFields
        addressFields = textFields?.filter { it.group == "address" }

        fieldsViews.clear()
        fieldsGroup.removeAllViews()

        fieldsAddressView.clear()
        fieldsAddressGroup.removeAllViews()
        assert(textFields != null)
        textFields?.let { addingFields(it) }
        addressFields?.let {
            // Only the first address field requests focus.
            it.forEachIndexed { index, data -> fieldsAddressGroup.addView(createTextFieldItem(data, fieldsAddressGroup, index == 0)) }
        }
        errorManager.hideCricket()
    }

    fun handleError(error: Throwable) {

        errorManager.postNeedHideCricket(true)
        errorManager.postError(error)
        // Totals are requested again only for non-network errors. A network failure is just
        // reported.
        if (error.isNotNetworkError()) {
            orderManager.updateOrderInfo(R.id.order_total_delivery, {}, { error -> errorManager.postError(error) }, R.id.total_layout)
        }
    }

    /**
     * Saves the restaurant and city, resets the order info and restores the saved payment method.
     * The button stays disabled until the calc state turns to Calc.
     */
    fun populate(currentRestaurant: CurrentRestaurant?, products: List<Product>) {
        SharedPrefUtil.saveCurrentRestaurant(context, currentRestaurant)
        SharedPrefUtil.setCurrentCity(context, currentRestaurant?.address?.getCity())

        orderManager.clearOrderInfo()
        cleanContentDialog()
        val idMethodPayment = SharedPrefUtil.getPayment(context)
        setCurrentPaymentType(Payment.createFromText(context, idMethodPayment))
        orderButton.isEnabled = false

        // A missing count counts as one. For example, 300 with count 2 plus 150 with no count
        // gives 750.
        val productEnoughCost = products.sumBy { product ->
            product.price * (product.count ?: 1)
        }.toLong()

        enoughProductCost = when (productEnoughCost) {
            0L -> {

                errorManager.postError(NullPointerException())

                productEnoughCost
            }
            else -> productEnoughCost
        }

        // Each populate replaces the click listener, so a click always uses the latest product
        // list.
        orderButton.setOnClickListener {
            // Keyed by field name. If two views share a name, the later one wins.
            val listValuesPlaceOrder = fieldsViews.map { it.model?.name to it }.toMap()
            val orderValue = orderManager.getOrderValue()
            val stringOrder = orderValue?.asT<String>("{}")
            order=if (isDebug) stringOrder?.asT<JsonEntity>()?.data?.asObject() else null

            // Analytics are sent only when the order manager has an order value.
            if (stringOrder != null) {
                val mapKeyValue = stringOrder.parseJsonElementOnFields()
                Analytics.placeOrder(products, mapKeyValue)
            }

            listener
                ?.onOrderButtonClicked(getStringOrder(mapPreOrderView.preorderCalendar, listValuesPlaceOrder, mapPaymentView.currentPaymentMethod))
        }
    }

    fun showContentDialog(dialog: Dialog) {
        if (isDebug) {
            coroutineScope.launch(Dispatchers.Main) {
                val map = dialog.context.resources.getString(R.string.dialog_order_fill, order)
                HtmlCompat.fromHtml(map, HtmlCompat.FROM_HTML_MODE_COMPACT).let {
                    dialog.content.text = it
                }
            }

        }

    }

    fun cleanContentDialog() {
        if (isDebug) {
            coroutineScope.launch(Dispatchers.Main) {


                order = null


            }
        }

    }

    override fun onShowBottomSheet() {
        errorManager.setHidenBottomSheet(false)
    }

    override fun onHidenBottomSheet() {
        errorManager.setHidenBottomSheet(true)
    }

    /**
     * Posted from the view scope, so nothing is posted once the view is detached.
     */
    override fun onBottomSheetPeekHeightChanged(height: Int) {
        Logger.d("Map Peek Height Changed: $height")
        coroutineScope.launch {
            errorManager.postPeekHeight(Pair(true, height))
        }
    }

    interface Listener {
        val activity: Activity?
        fun onOrderButtonChanged()
        fun onOrderButtonClicked(order: JsonObject)
    }


}
