/*
 * Fills one order history row from an Order, hiding the status and address when there is nothing
 * to show.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.norneno.R
import com.norneno.data.dto.history.Order
import com.norneno.domain.managers.StatusOrderMapper
import com.norneno.extension.bind
import com.norneno.extension.gone
import com.norneno.extension.visible
import com.norneno.presentation.base.view.CostTextView
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Order history row: number, date, status, address and total of one past order.
 */
class HistoryOrderItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val numberTextView: TextView by bind(R.id.history_order_number)
    private val dateTextView: TextView by bind(R.id.history_order_date)
    private val statusTextView: TextView by bind(R.id.history_order_status)
    private val addressTextView: TextView by bind(R.id.history_order_address)
    private val costTextView: CostTextView by bind(R.id.history_order_cost)

    /**
     * Time and date in the device locale.
     */
    private val dateFormat = SimpleDateFormat("HH:mm dd.MM.yyyy", Locale.getDefault())

    fun populate(order: Order) {
        // Orders without a number show their id in the same format string.
        numberTextView.text = context.getString(R.string.history_order_number, order.number ?: order.id.toString())
        dateTextView.text = dateFormat.format(order.date)

        // An empty mapped status hides the status view.
        val status = StatusOrderMapper.normalizeName(context, order.status)
        if (status.isEmpty()) {
            statusTextView.gone()
        } else {
            statusTextView.text = status
            statusTextView.visible()
        }

        // Pickup orders show a fixed pickup label instead of the address. A null or empty address
        // on a delivery order hides the row.
        val address = if (order.isPickup) context.getString(R.string.history_order_pickup) else order.address
        if (address.isNullOrEmpty()) {
            addressTextView.gone()
        } else {
            addressTextView.text = address
            addressTextView.visible()
        }

        costTextView.setCost(order.cartOrder.totalCost)
    }
}
