/*
 * Gives each payment method its spinner label: cash and two known card names get localized
 * strings, and any other name is shown as it is.
 */
package com.norneno.presentation.feature.personalinfo.adapter

import android.content.Context

import com.norneno.R
import com.norneno.data.dto.payment.Payment
import com.norneno.presentation.base.adapter.BaseSpinnerAdapter

class PaymentMethodsAdapter(context: Context, data: List<Payment>) : BaseSpinnerAdapter<Payment>(context, data) {
    /**
     * The cash check runs first. The card names must match exactly, including case.
     */
    override fun getFormatShowingItemName(item: Payment): String = when {
        item.isCash() -> context.getString(R.string.payment_cash)
        item.name == "Visa/MasterCard(Online)" -> context.getString(R.string.payment_card_online)
        item.name == "Visa/MasterCard(Courier)" -> context.getString(R.string.payment_card_courier)
        else -> item.name
    }
}
