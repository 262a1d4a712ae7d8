/*
 * Builds an AlertDialog that explains why the basket is below the minimum order sum. The dialog
 * offers to go to the menu or to close. The message is composed once in the constructor, using
 * SumManager for the minimum and the discounted price, so later basket changes are not reflected
 * until a new dialog is created. Button clicks go to the Listener.
 */
package com.norneno.presentation.feature.basket.dialog

import android.app.Dialog
import android.content.Context
import android.support.v7.app.AlertDialog
import com.norneno.R
import com.norneno.domain.Basket
import com.norneno.domain.managers.SumManager
import com.norneno.domain.utility.CostFormatUtility

class MinSumDialog(
    context: Context,
    basket: Basket,
    private val sumManager: SumManager,
    isPickupModeActive: Boolean
) {
    var listener: Listener? = null

    private val dialog: Dialog

    init {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.app_name)
        builder.setMessage(getMessage(context, basket, isPickupModeActive))
        builder.setPositiveButton(R.string.basket_go_to_menu) { _, _ ->
            listener?.onGoMenu()
        }
        builder.setNegativeButton(R.string.general_close) { _, _ ->
            listener?.onCloseDialog()
        }
        dialog = builder.create()
    }

    /**
     * Lists the names of items whose isInPrice is false, followed by the missing amount. With no
     * such items, only the amount is shown.
     */
    private fun getMessage(context: Context, basket: Basket, isPickupModeActive: Boolean): String {
        var foods = ""
        for (item in basket.items.filter { !it.isInPrice }) {
            foods += item.food.name + ", "
        }

        val minSum = sumManager.getMinSum(isPickupModeActive)
        // For example, a minimum of 500 and a discounted price of 350 give a diff of 150, which is
        // then formatted by CostFormatUtility.
        val diff = minSum - sumManager.getClearPriceFoodWithDiscount(basket, isPickupModeActive)
        val diffText = CostFormatUtility.getInstance(context).getFormattingString(diff)

        if (foods.isEmpty()) {
            return String.format(
                context.getString(R.string.basket_min_sum_error),
                diffText
            )
        } else {
            // Drops the trailing separator. "Soup, Tea, " becomes "Soup, Tea".
            foods = foods.substring(0, foods.length - 2)
            return String.format(
                context.getString(R.string.basket_min_sum_error_in_price),
                foods,
                diffText
            )
        }
    }

    fun show() {
        dialog.show()
    }

    interface Listener {
        fun onCloseDialog()
        fun onGoMenu()
    }
}
