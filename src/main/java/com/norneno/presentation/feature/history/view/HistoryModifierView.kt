/*
 * A single row that shows one food Modifier in the history details: its name and its cost. It
 * follows the same layout as the food item row. The child views are found by id through bind,
 * populate fills them, and hideDivider removes the separator.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.norneno.R
import com.norneno.data.dto.foods.Modifier
import com.norneno.extension.bind
import com.norneno.extension.invisible
import com.norneno.presentation.base.view.CostTextView

class HistoryModifierView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val nameTextView: TextView by bind(R.id.history_details_modifier_name)
    private val costTextView: CostTextView by bind(R.id.history_details_modifier_cost)
    private val dividerView: View by bind(R.id.history_details_modifier_divider)


    fun populate(modifier: Modifier) {
        nameTextView.text = modifier.name
        updateCostField(modifier)
    }

    private fun updateCostField(modifier: Modifier) {
        // A count of exactly 1 shows the plain cost. Any other count, 0 included, goes to
        // setFullCost together with the cost; for example, count 2 passes the cost with 2.
        if (modifier.count == 1) {
            costTextView.setCost(modifier.cost)
        } else {
            costTextView.setFullCost(modifier.cost, modifier.count)
        }
    }

    /**
     * Makes the divider invisible; callers choose which modifier rows lose it.
     */
    fun hideDivider() {
        dividerView.invisible()
    }
}
