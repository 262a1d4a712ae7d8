/*
 * Shows one cart line: the food name, a quantity equal to the number of its unique parameters, the
 * unit cost, the cost equation, and an optional modifiers summary. Plus, minus and modifier taps
 * are forwarded to a Listener together with the bound CartItem. Click handlers are attached in
 * onFinishInflate, and they read the lateinit cartItem. So populate must run before any tap, or
 * the read throws.
 */
package com.norneno.presentation.feature.basket.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.norneno.R
import com.norneno.data.SharedPrefUtil
import com.norneno.data.dto.CartItem
import com.norneno.domain.managers.ModifiersManager
import com.norneno.domain.managers.SumManager
import com.norneno.domain.utility.CostFormatUtility
import com.norneno.extension.bind
import com.norneno.extension.modifiersBasketCount
import com.norneno.extension.gone
import com.norneno.extension.visible
import com.norneno.presentation.base.view.CostTextView

class CartItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned only in populate. When the view is reused, the click lambdas read this property at
     * tap time and so report the latest item.
     */
    private lateinit var cartItem: CartItem
    var listener: Listener? = null
    private lateinit var sumManager: SumManager

    /**
     * Each lazy binding resolves its view by id inside this layout the first time it is accessed.
     */
    private val plusView: View by bind(R.id.counter_plus)
    private val minusView: View by bind(R.id.counter_minus)
    private val countTextView: TextView by bind(R.id.counter_count)
    private val nameTextView: TextView by bind(R.id.basket_item_name)
    private val modifierTextView: TextView by bind(R.id.basket_item_modifier)
    private val costTextView: CostTextView by bind(R.id.basket_item_cost)
    private val costEqTextView: CostTextView by bind(R.id.basket_item_cost_equation)
    private val modifiersManager = ModifiersManager()

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The listener is read when the tap happens, not when the handler is set, so taps before
        // populate supplies a listener do nothing.
        plusView.setOnClickListener { listener?.onPlusClick(cartItem) }
        minusView.setOnClickListener { listener?.onMinusClick(cartItem) }
        modifierTextView.setOnClickListener { listener?.onClickShowingModifiers(cartItem) }
    }

    fun populate(cartItem: CartItem, sumManager: SumManager, listener: Listener) {
        this.cartItem = cartItem
        this.sumManager = sumManager
        this.listener = listener

        nameTextView.text = cartItem.food.name
        // The quantity is the size of uniqueParameters, so three parameter sets show "3".
        countTextView.text = cartItem.uniqueParameters.size.toString()
        updateCostField()
        updateModifierField()
    }

    private fun updateCostField() {
        val foodParameter = cartItem.foodParameter
        costTextView.setCost(foodParameter.cost)
        // The equation gets the unit cost and the quantity, for example a cost of 150 with a
        // quantity of 3.
        costEqTextView.setFullCost(foodParameter.cost, cartItem.uniqueParameters.size)
    }

    private fun updateModifierField() {
        val uniqueParameters = cartItem.uniqueParameters
        // A count of zero hides the modifier row entirely, in the else branch.
        val modifiersCount = modifiersManager.getModifiersCount(uniqueParameters)
        if (modifiersCount > 0) {
            modifierTextView.visible()
            // Total cost of the modifiers over all parameters of this cart item
            val costModifiers = uniqueParameters
                .sumByDouble { sumManager.getModifierCost(it.categoryModifiers!!) }
            val costModifiersText = getModifiersCost(costModifiers)
            // The plural form is chosen by modifiersCount, and the format arguments are the count
            // followed by the cost text.
            val pluralsResId = SharedPrefUtil.getActivityType(context).modifiersBasketCount
            modifierTextView.text = resources
                .getQuantityString(pluralsResId, modifiersCount, modifiersCount, costModifiersText)
        } else {
            modifierTextView.gone()
        }
    }

    /**
     * A total above zero is formatted as money, while zero or less shows the general "free"
     * string.
     */
    private fun getModifiersCost(costModifiers: Double) =
        if (costModifiers > 0) {
            CostFormatUtility.getInstance(context).getFormattingString(costModifiers)
        } else {
            context.getString(R.string.general_free)
        }


    interface Listener {
        fun onPlusClick(cartItem: CartItem)
        fun onMinusClick(cartItem: CartItem)
        fun onClickShowingModifiers(cartItem: CartItem)
    }
}
