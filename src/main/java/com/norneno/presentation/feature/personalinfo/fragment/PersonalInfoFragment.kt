/*
 * Drives order submission from the personal-info screen. The layout's root view, cast to
 * PersonalInfoFragmentView, reports back, cash-order and web-order events through its listener.
 * The fragment turns those events into commands that norneNoController runs with ErrorLoadCallback
 * handlers. A cash order ends in a result dialog directly, while a web order first gets a
 * transaction id and then opens WebPaymentActivity, whose result returns through onActivityResult.
 * In pickup mode, pickup addresses are loaded on start until one load succeeds with a non-empty
 * list.
 */
package com.norneno.presentation.feature.personalinfo.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norneno.R
import com.norneno.analytics.eventprovider.OrderEvents
import com.norneno.data.dto.payment.UrlBack
import com.norneno.data.ws.response.PickupAddressesResponse
import com.norneno.data.ws.response.SendOrderResponse
import com.norneno.data.ws.response.SendWebOrderResponse
import com.norneno.domain.background.callback.ErrorLoadCallback
import com.norneno.domain.command.GetPickupAddressesCommand
import com.norneno.domain.command.SendOrderCommand
import com.norneno.domain.command.SendWebOrderCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.activity.NorneNoBaseActivity
import com.norneno.presentation.base.dialog.MessageDialog
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.feature.personalinfo.dialog.ResendingDialog
import com.norneno.presentation.feature.personalinfo.fragmentview.PersonalInfoFragmentView
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity
import com.google.gson.JsonObject
import com.octo.android.robospice.persistence.exception.SpiceException

/**
 * Request code that onActivityResult matches to recognise the result of the WebPaymentActivity
 * started by showWebPaymentScreen.
 */
private const val REQUEST_CODE_WEB_PAYMENT = 9865

/**
 * Argument key written by newInstance and read in onViewCreated, so both must use this same key.
 */
private const val EXTRA_PICKUP_MODE = "EXTRA_PICKUP_MODE"

class PersonalInfoFragment : BaseFragment() {

    companion object {

        val TAG = PersonalInfoFragment::class.java.canonicalName!!

        /**
         * Use this factory instead of the constructor, because onViewCreated reads the pickup flag
         * from arguments with a non-null assertion and would throw if they were absent.
         */
        fun newInstance(isPickupModeActive: Boolean): PersonalInfoFragment {
           return PersonalInfoFragment().apply {
               arguments = Bundle().apply { putBoolean(EXTRA_PICKUP_MODE, isPickupModeActive) }
           }
        }
    }
    override fun injectDi(appComponent: AppComponent) = appComponent.inject(this)

    /**
     * Set true only after a non-empty address list reaches the view, so onStart retries the load
     * on every start until then, including after an error.
     */
    private var areAddressesLoaded: Boolean = false

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View
        = inflater.inflate(R.layout.fragment_pers_info, container, false)

    /**
     * Copied from arguments in onViewCreated, and onStart reads it, which relies on onViewCreated
     * having run first.
     */
    private var isPickupModeActive: Boolean = false

    /**
     * Assigned in onViewCreated, and the send methods pass it to setProgress, so they must not run
     * before the view exists.
     */
    private lateinit var personalInfoFragmentView: PersonalInfoFragmentView

    override fun onViewCreated(view: View,
                               savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isPickupModeActive = arguments!!.getBoolean(EXTRA_PICKUP_MODE)

        // The cast requires the inflated fragment_pers_info root to be a PersonalInfoFragmentView,
        // and any other root throws ClassCastException.
        personalInfoFragmentView = view as PersonalInfoFragmentView
        personalInfoFragmentView.setPickupModeActive(isPickupModeActive, basket)

        personalInfoFragmentView.listener = object : PersonalInfoFragmentView.Listener {
            override fun onBackClick() {
                activity!!.finish()
            }

            override fun onSendOrderRequest(order: JsonObject) {
                sendOrderRequest(order)
            }

            override fun onSendWebOrderRequest(order: JsonObject, urlBack: UrlBack) {
                sendOrderWebRequest(order, urlBack)
            }
        }

    }

    private fun sendOrderWebRequest(order: JsonObject, urlBack: UrlBack) {
        OrderEvents.clickOrderingOnline()

        val command = SendWebOrderCommand(activity!!, order)
        val callback = ErrorLoadCallback<SendWebOrderResponse>(activity!!).apply {
                setProgress(personalInfoFragmentView)
                setOnError { throwable ->
                    OrderEvents.finishOrderFailure()
                    // Only a SpiceException is treated as retryable and offers a resend with the
                    // same order and urlBack, while any other error shows the final failure
                    // dialog. finishOrderFailure is logged in both cases, so each failed attempt
                    // logs one failure event.
                    if (throwable is SpiceException) showResendWebDialog(order, urlBack) else showSentFailDialog()
                }
                // Success here only means the server created a transaction, and the order is
                // reported as successful later in onActivityResult.
                setOnSuccess { sendWebOrderResponse ->
                    showWebPaymentScreen(sendWebOrderResponse.transactionId, urlBack)
                }
        }

        norneNoController.execute(command, callback)

    }

    private fun showResendWebDialog(order: JsonObject,
                                    urlBack: UrlBack) {
        // Each resend logs clickResend and starts a fresh request with a new command and callback,
        // so a repeated SpiceException can show this dialog again any number of times.
        ResendingDialog(activity!!).apply {
            action = {
                OrderEvents.clickResend()
                sendOrderWebRequest(order, urlBack)
            }
        }.show()
    }

    private fun showWebPaymentScreen(transactionId: Int,
                                     urlBack: UrlBack) {
        WebPaymentActivity.startActivityForResult(this, transactionId, urlBack, REQUEST_CODE_WEB_PAYMENT)
    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_WEB_PAYMENT -> {
                // Only RESULT_OK and result code 13 are handled, so any other result code, such as
                // a cancelled payment, leaves the screen open with no dialog and no event logged.
                if (resultCode == Activity.RESULT_OK) {
                    OrderEvents.finishOrderSuccess()
                    // Passing true selects the web-delay wording in showSentSuccessDialog.
                    showSentSuccessDialog(true)
                } else if (resultCode == 13) {
                    // web payment failed
                    OrderEvents.finishOrderFailure()
                    showSentFailDialog()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun sendOrderRequest(order: JsonObject) {
        OrderEvents.clickOrderingCash()

        val command = SendOrderCommand(activity!!, order)
        val callback = ErrorLoadCallback<SendOrderResponse>(activity!!).apply {
                setProgress(personalInfoFragmentView)
                setOnError { throwable ->
                    OrderEvents.finishOrderFailure()
                    // Same retry rule as the web path, but resending calls sendOrderRequest with
                    // the same order.
                    if (throwable is SpiceException) showResendDialog(order) else showSentFailDialog()
                }
                setOnSuccess { sendOrderResponse ->
                    if (sendOrderResponse.isError) {
                        OrderEvents.finishOrderFailure()
                        showSentFailDialog()
                    } else {
                        OrderEvents.finishOrderSuccess()
                        showSentSuccessDialog(false)
                    }
                }
        }

        norneNoController.execute(command, callback)
    }

    private fun showResendDialog(order: JsonObject) {
        ResendingDialog(activity!!).apply {
            action = {
                OrderEvents.clickResend()
                sendOrderRequest(order)
            }
        }.show()
    }

    private fun showSentFailDialog()
            = MessageDialog(activity!!, R.string.personal_info_order_not_sent).show()

    private fun showSentSuccessDialog(isWeb: Boolean) {
        // For example, a web order that returned RESULT_OK gets personal_info_warning_web_delay,
        // and a cash order whose response has isError false gets personal_info_order_sent.
        val resId = if(isWeb) R.string.personal_info_warning_web_delay else R.string.personal_info_order_sent
        MessageDialog(activity!!, resId).apply {
            // The basket is cleared only when the user closes this dialog. The cast requires the
            // host activity to be a NorneNoBaseActivity.
            closeConsumer = {
                basket.clear()
                (activity as NorneNoBaseActivity).finishWithOk()
            }
        }.show()
    }

    override fun onStart() {
        super.onStart()

        // Both conditions are needed: delivery mode never loads addresses, and once loaded they
        // are not fetched again when the fragment restarts.
        if(isPickupModeActive && !areAddressesLoaded) {
            loadPickupAddresses()
        }
    }

    private fun loadPickupAddresses() {
        val command = GetPickupAddressesCommand(activity!!)
        val callback = ErrorLoadCallback<PickupAddressesResponse>(activity!!).apply {
                // A failed load leaves the flag false so the next onStart tries again, and no
                // message is shown here.
                setOnError { areAddressesLoaded = false }
                setOnSuccess { pickupAddressesResponse ->
                    val pickupAddresses = pickupAddressesResponse.pickupAddresses!!
                    if(pickupAddresses.isEmpty()) {
                        // Closing this message finishes the activity, and areAddressesLoaded stays
                        // false.
                        showMessage(R.string.personal_info_not_address) { activity!!.finish() }
                        return@setOnSuccess
                    }

                    personalInfoFragmentView.updateAddresses(pickupAddresses)

                    areAddressesLoaded = true
                }
        }

        norneNoController.execute(command, callback)
    }

    /**
     * Unlike showSentFailDialog, this lets the caller choose what happens when the dialog is
     * closed, and the consumer receives a Context.
     */
    private fun showMessage(resId: Int, consumer: (Context) -> Unit) {
        MessageDialog(activity!!, resId).apply {
            closeConsumer = consumer
        }.show()
    }
}
