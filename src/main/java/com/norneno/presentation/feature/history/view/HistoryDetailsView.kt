/*
 * Builds the order details screen in code. populate clears both containers and inflates fresh rows
 * each time, so repeated calls never duplicate rows. Both sections end with hideLastDivider on
 * their own container. The repeat click, snackbar messages and progress are driven by the host,
 * and progress calls pass through to a child view.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.support.annotation.AttrRes
import android.support.annotation.StringRes
import android.support.design.widget.Snackbar
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.norneno.R
import com.norneno.data.dto.history.CartOrder
import com.norneno.data.dto.history.Order
import com.norneno.domain.managers.StatusOrderMapper
import com.norneno.domain.utility.CostFormatUtility
import com.norneno.extension.bind
import com.norneno.presentation.base.view.IProgress
import com.norneno.presentation.utils.SnackBarManagers
import com.norneno.uikit.snakbar.ExtendedSnackBar
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Root of the order details screen: order info rows, the ordered foods with their modifiers,
 * the repeat button and a progress overlay.
 */
class HistoryDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IProgress {

    private val infoContainer: LinearLayout by bind(R.id.history_details_info_container)
    private val foodsContainer: LinearLayout by bind(R.id.history_details_foods_container)
    private val repeatButton: View by bind(R.id.history_details_repeat)
    /**
     * The view with this id must implement IProgress; showProgress and hideProgress simply forward
     * to it.
     */
    private val progressView: IProgress by bind(R.id.history_details_progress)

    /**
     * Shows time and date in the device locale.
     */
    private val dateFormat = SimpleDateFormat("HH:mm dd.MM.yyyy", Locale.getDefault())

    fun populate(order: Order) {
        populateInfo(order)
        populateFoods(order.cartOrder)
    }

    fun setRepeatClick(action: () -> Unit) {
        repeatButton.setOnClickListener { action() }
    }

    fun showMessage(@StringRes resId: Int) {
        SnackBarManagers.show(ExtendedSnackBar(this, context.getString(resId), Snackbar.LENGTH_SHORT).snackBar)
    }

    override fun showProgress() = progressView.showProgress()

    override fun hideProgress() = progressView.hideProgress()

    /**
     * Row order is fixed, but addInfo drops rows without a value. Example: a pickup order with no
     * discount shows number, date, status, pickup address, payment and total. There is no delivery
     * cost row.
     */
    private fun populateInfo(order: Order) {
        infoContainer.removeAllViews()
        val costFormat = CostFormatUtility.getInstance(context)
        val cartOrder = order.cartOrder

        addInfo(R.string.history_details_number, order.number)
        addInfo(R.string.history_details_date, dateFormat.format(order.date))
        addInfo(R.string.history_details_status, StatusOrderMapper.normalizeName(context, order.status))
        if (order.isPickup) {
            addInfo(R.string.history_details_pickup_address, order.address)
        } else {
            addInfo(R.string.history_details_delivery_address, order.address)
        }
        addInfo(R.string.history_details_payment, order.payment)
        if (!order.isPickup) {
            // A zero delivery cost still gets a row, showing the "free" text from getCostText.
            addInfo(R.string.history_details_delivery_cost, getCostText(cartOrder.deliveryCost))
        }
        if (cartOrder.discount > 0) {
            addInfo(R.string.history_details_discount, costFormat.getNewFormatting(cartOrder.discount))
        }
        addInfo(R.string.history_details_total, costFormat.getNewFormatting(cartOrder.totalCost))

        hideLastDivider(infoContainer)
    }

    /**
     * A cost of zero or below becomes the localized "free" text.
     */
    private fun getCostText(cost: Double): String =
        if (cost > 0) CostFormatUtility.getInstance(context).getNewFormatting(cost)
        else context.getString(R.string.general_free)

    /**
     * Rows without a value are left out.
     */
    private fun addInfo(@StringRes titleResId: Int, value: String?) {
        // A null or empty value skips the row, which is what makes the value!! below hold.
        if (value.isNullOrEmpty()) return
        // Inflated with the container for layout params but not attached, then added explicitly.
        val infoView = inflate<HistoryDetailsInfoView>(R.layout.list_item_history_info, infoContainer)
        infoView.populate(titleResId, value!!)
        infoContainer.addView(infoView)
    }

    /**
     * A food row is followed by a row for each modifier taken at least once.
     */
    private fun populateFoods(cartOrder: CartOrder) {
        foodsContainer.removeAllViews()
        for (item in cartOrder.items) {
            val foodView = inflate<HistoryDetailsFoodView>(R.layout.list_item_history_food, foodsContainer)
            foodView.populate(item)
            foodsContainer.addView(foodView)

            // Null modifiers add nothing. A modifier with a count of zero is not shown.
            item.modifiers?.filter { it.count > 0 }?.forEach { modifier ->
                val modifierView = inflate<HistoryModifierView>(R.layout.list_item_history_modifier, foodsContainer)
                modifierView.populate(modifier)
                foodsContainer.addView(modifierView)
            }
        }
        hideLastDivider(foodsContainer)
    }

    /**
     * Only the last child loses its divider; an empty container is left as is. Other view types in
     * last place are not touched.
     */
    private fun hideLastDivider(container: LinearLayout) {
        if (container.childCount == 0) return
        when (val last = container.getChildAt(container.childCount - 1)) {
            is HistoryDetailsInfoView -> last.hideDivider()
            is HistoryDetailsFoodView -> last.hideDivider()
            is HistoryModifierView -> last.hideDivider()
        }
    }

    /**
     * The cast is unchecked. If the layout root is not a T, a ClassCastException appears where the
     * result is used as that type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> inflate(layoutId: Int, parent: LinearLayout): T =
        LayoutInflater.from(context).inflate(layoutId, parent, false) as T
}
