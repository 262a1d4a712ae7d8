/*
 * A single row that shows one cart order item in the history details: its name and its cost. The
 * child views are looked up by id through bind. A caller fills the row with populate and can
 * remove the separator with hideDivider.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.norneno.R
import com.norneno.data.dto.history.CartOrderItem
import com.norneno.extension.bind
import com.norneno.extension.invisible
import com.norneno.presentation.base.view.CostTextView

class HistoryDetailsFoodView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val nameTextView: TextView by bind(R.id.history_details_food_name)
    private val costTextView: CostTextView by bind(R.id.history_details_food_cost)
    private val dividerView: View by bind(R.id.history_details_food_divider)


    fun populate(orderItem: CartOrderItem) {
        nameTextView.text = orderItem.name
        updateCostField(orderItem)
    }

    private fun updateCostField(orderItem: CartOrderItem) {
        // Only a count of exactly 1 shows the plain cost. Any other count, including 0, passes
        // both cost and count to setFullCost; for example, count 3 sends the cost together with 3.
        if (orderItem.count == 1) {
            costTextView.setCost(orderItem.cost)
        } else {
            costTextView.setFullCost(orderItem.cost, orderItem.count)
        }
    }

    /**
     * Makes the divider invisible; this row does not decide when that applies.
     */
    fun hideDivider() {
        dividerView.invisible()
    }
}
