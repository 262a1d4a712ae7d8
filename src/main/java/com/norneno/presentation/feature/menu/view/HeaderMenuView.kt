/*
 * Builds a vertical header of four centered text rows in code and fills them from a
 * HeaderMenuModel. The rows are created as the fields initialize, which runs before the init block
 * sets orientation and padding. populate always sets the minimum-sum row. It shows or hides each
 * of the other three rows by its model flag and formats money amounts through CostFormatUtility.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.norneno.R
import com.norneno.domain.utility.CostFormatUtility
import com.norneno.extension.gone
import com.norneno.extension.visible
import com.norneno.presentation.feature.menu.model.HeaderMenuModel

/**
 * Menu header: minimum order sum, delivery time, delivery cost and the sum from which delivery is
 * free. Its lines are built here, so the layouts only place the view.
 */
class HeaderMenuView @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               @AttrRes defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Declaration order is the on-screen order: minimum sum, delivery time, delivery cost, free
     * delivery.
     */
    private val minSumTextView = createLine()
    private val timeDeliveryTextView = createLine()
    private val deliveryCostTextView = createLine()
    private val freeDeliveryTextView = createLine()

    init {
        orientation = VERTICAL
        // This is 8 dp converted to pixels and truncated by toInt. At density 2.0 it gives 16 px
        // on each side.
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    }

    fun populate(model: HeaderMenuModel) {
        val costFormat = CostFormatUtility.getInstance(context)

        minSumTextView.text = context.getString(R.string.header_menu_min_sum, costFormat.getFormattingString(model.minSum))

        // An optional row gets new text only when its flag is set. Otherwise it is hidden and
        // keeps whatever text it had before.
        if (model.isShowTimeDelivery) {
            timeDeliveryTextView.text = context.getString(R.string.header_menu_time_delivery, model.timeDelivery)
            timeDeliveryTextView.visible()
        } else {
            timeDeliveryTextView.gone()
        }

        if (model.isShowingDeliveryCost) {
            deliveryCostTextView.text = context.getString(R.string.header_menu_delivery_cost, costFormat.getFormattingString(model.deliveryCost))
            deliveryCostTextView.visible()
        } else {
            deliveryCostTextView.gone()
        }

        if (model.isShowingMinFDeliveryCost) {
            freeDeliveryTextView.text = context.getString(R.string.header_menu_free_delivery, costFormat.getFormattingString(model.minSumFreeDelivery))
            freeDeliveryTextView.visible()
        } else {
            freeDeliveryTextView.gone()
        }
    }

    /**
     * Each call appends one full-width, 14 sp, centered TextView to this layout, so the rows stack
     * in call order.
     */
    private fun createLine(): TextView {
        val textView = TextView(context)
        textView.gravity = Gravity.CENTER_HORIZONTAL
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        return textView
    }
}
