/*
 * Hosts the order personal-info screen, with a toolbar, a progress indicator it delegates to, and
 * one swappable form whose callbacks are passed on to an outside Listener. setPickupModeActive
 * must run before updateAddresses, because it creates the form. Each call to it builds a new
 * pickup or delivery form, makes that form the container's only child, and fills it from the
 * basket.
 */
package com.norneno.presentation.feature.personalinfo.fragmentview

import android.content.Context
import android.support.annotation.AttrRes
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.norneno.R
import com.norneno.analytics.eventprovider.OrderEvents
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.payment.UrlBack
import com.norneno.domain.Basket
import com.norneno.extension.bind
import com.norneno.presentation.base.view.IProgress
import com.norneno.presentation.feature.personalinfo.view.AbsPersonalInfoView
import com.norneno.presentation.feature.personalinfo.view.PersonalInfoPickupView
import com.norneno.presentation.feature.personalinfo.view.PersonalInfoView
import com.google.gson.JsonObject

class PersonalInfoFragmentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), IProgress {

    private val progressView: IProgress by bind(R.id.progress_view)
    private val content: LinearLayout by bind(R.id.personal_content)

    /**
     * Holds the form that setPickupModeActive created most recently; reading it before that first
     * call throws UninitializedPropertyAccessException.
     */
    private lateinit var personalInfoView: AbsPersonalInfoView

    var listener: Listener? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        val toolbar = findViewById<Toolbar>(R.id.personal_toolbar)
        // Because of the safe call, back clicks do nothing while no listener is set.
        toolbar.setNavigationOnClickListener { listener?.onBackClick() }
    }

    override fun showProgress() {
        progressView.showProgress()
    }

    override fun hideProgress() {
        progressView.hideProgress()
    }

    fun setPickupModeActive(pickupModeActive: Boolean, basket: Basket) {
        if (pickupModeActive) {
            personalInfoView = PersonalInfoPickupView(context)
            OrderEvents.selectPickup()
        } else {
            personalInfoView = PersonalInfoView(context)
            OrderEvents.selectDelivery();
        }
        // Forwards both of the form's order callbacks to this view's listener, with onSendWebOrder
        // arriving as onSendWebOrderRequest, so the form never holds the outer listener itself.
        personalInfoView.listener = object : AbsPersonalInfoView.Listener {
            override fun onSendOrderRequest(order: JsonObject) {
                listener?.onSendOrderRequest(order)
            }

            override fun onSendWebOrder(order: JsonObject, urlBack: UrlBack) {
                listener?.onSendWebOrderRequest(order, urlBack)
            }
        }
        // Clearing first keeps exactly one form in the container when the mode is switched more
        // than once.
        content.removeAllViews()
        content.addView(personalInfoView)

        // The form is populated only after its listener is set and it has been added to content.
        personalInfoView.populate(basket)
    }

    /**
     * Passes the addresses to the current form, whether it was built for pickup or for delivery.
     */
    fun updateAddresses(addresses: List<PickupAddress>) {
        personalInfoView.updateAddressesPickupView(addresses)
    }

    interface Listener {
        fun onBackClick()
        fun onSendOrderRequest(order: JsonObject)
        fun onSendWebOrderRequest(order: JsonObject, urlBack: UrlBack)
    }
}
