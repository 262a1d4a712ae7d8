/*
 * Shows the given payment methods in a spinner through PaymentMethodsAdapter and reports each
 * selected Payment to listener. setPayments must run before any selection is reported, because the
 * callback reads the lateinit list.
 */
package com.norneno.presentation.feature.personalinfo.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import com.norneno.R
import com.norneno.data.dto.payment.Payment
import com.norneno.extension.bind
import com.norneno.presentation.feature.personalinfo.adapter.PaymentMethodsAdapter

class SelectedPaymentView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val spinner by bind<Spinner>(R.id.selected_payment_method)
    private lateinit var payments: List<Payment>
    var listener: ((Payment) -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) = Unit

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The position indexes the same list that was passed to the adapter, so the two
                // must stay in the same order.
                listener?.invoke(payments[position])
            }
        }
    }

    fun setPayments(payments: List<Payment>) {
        this.payments = payments
        val adapter = PaymentMethodsAdapter(context, payments)

        // A Spinner reports its initial selection through onItemSelected, so listener can receive
        // the first payment without any tap.
        spinner.adapter = adapter
    }
}
