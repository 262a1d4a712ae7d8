/*
 * Fills the footer from SumManager and DeliveryManager results for the stored basket. populate
 * must run before anything else, because it sets the lateinit basket and managers that updateSums
 * reads. After that, the switch listener from onFinishInflate and populate itself both recompute
 * every row through updateSums and report the pickup mode through the stored callback.
 * updateFreeDeliveryHint runs as part of updateSums, so the hint is refreshed with the sums.
 */
package com.norneno.presentation.feature.basket.view

import android.content.Context
import android.support.annotation.AttrRes
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.norneno.R
import com.norneno.data.dto.ActivityType
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.domain.Basket
import com.norneno.domain.managers.DeliveryManager
import com.norneno.domain.managers.SumManager
import com.norneno.domain.utility.CostFormatUtility
import com.norneno.extension.bind
import com.norneno.extension.gone
import com.norneno.extension.visible
import com.norneno.presentation.base.view.CostTextView

/**
 * Basket footer: sum of the foods, discount, delivery cost, total, and the pickup switch when the
 * branch offers pickup besides delivery. A branch that works in pickup mode only is always pickup.
 */
class BasketFooterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val foodCostTextView: CostTextView by bind(R.id.basket_footer_food_cost)
    private val discountGroup: View by bind(R.id.basket_footer_discount_group)
    private val discountTextView: CostTextView by bind(R.id.basket_footer_discount)
    private val deliveryGroup: View by bind(R.id.basket_footer_delivery_group)
    private val deliveryTextView: CostTextView by bind(R.id.basket_footer_delivery)
    private val totalTextView: CostTextView by bind(R.id.basket_footer_total)
    private val freeDeliveryTextView: TextView by bind(R.id.basket_footer_free_delivery)
    private val pickupSwitch: SwitchCompat by bind(R.id.basket_footer_pickup)

    private lateinit var basket: Basket
    private lateinit var sumManager: SumManager
    private lateinit var deliveryManager: DeliveryManager
    /**
     * Set on each populate; called whenever the user flips the switch.
     */
    private var onChangePickupMode: ((isPickupModeActive: Boolean) -> Unit)? = null

    /**
     * Kept by the view between binds, so a redraw of the footer keeps the user's choice.
     */
    private var isPickupModeActive = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The listener acts only when the switch differs from the stored mode. In populate, the
        // mode is stored before the switch is checked, so that programmatic change leaves the sums
        // alone and is not reported a second time.
        pickupSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked != isPickupModeActive) {
                isPickupModeActive = isChecked
                updateSums()
                onChangePickupMode?.invoke(isPickupModeActive)
            }
        }
    }

    fun populate(basket: Basket,
                 regionalSettings: RegionalSettings,
                 deliveryManager: DeliveryManager,
                 sumManager: SumManager,
                 activityType: ActivityType,
                 onChangePickupMode: (isPickupModeActive: Boolean) -> Unit) {
        this.basket = basket
        this.sumManager = sumManager
        this.deliveryManager = deliveryManager
        this.onChangePickupMode = onChangePickupMode

        // Mode rules: ActivityType.PICKUP always gives true. A branch with pickup settings keeps
        // the previous choice. Any other branch gets false. Example: a user who chose pickup and
        // then lands on a branch without pickup settings is switched to delivery.
        val isOnlyPickup = activityType == ActivityType.PICKUP
        val isPickupOffered = !isOnlyPickup && regionalSettings.pickupSettings != null
        isPickupModeActive = when {
            isOnlyPickup -> true
            isPickupOffered -> isPickupModeActive
            else -> false
        }

        // The switch is shown only when the user can choose between the two modes.
        if (isPickupOffered) {
            pickupSwitch.isChecked = isPickupModeActive
            pickupSwitch.visible()
        } else {
            pickupSwitch.gone()
        }

        // Runs after the fields above are stored, since updateSums reads all of them.
        updateSums()
        // The basket screen learns the mode only from here, so it is reported on every bind.
        onChangePickupMode(isPickupModeActive)
    }

    /**
     * Discount and total depend on the pickup mode. The delivery cost is shown only outside pickup
     * mode and is always asked for with false.
     */
    private fun updateSums() {
        foodCostTextView.setCost(sumManager.getPriceFood(basket))

        val discount = sumManager.getDiscount(basket, isPickupModeActive)
        // A discount of zero or below hides the whole discount group.
        if (discount > 0) {
            discountTextView.text = context.getString(R.string.basket_footer_discount_value,
                    CostFormatUtility.getInstance(context).getNewFormatting(discount))
            discountGroup.visible()
        } else {
            discountGroup.gone()
        }

        if (isPickupModeActive) {
            deliveryGroup.gone()
        } else {
            val deliveryCost = sumManager.getDeliveryCost(basket, false)
            // A delivery cost of zero or below shows the localized "free" text instead of an
            // amount.
            if (deliveryCost > 0) {
                deliveryTextView.setCost(deliveryCost)
            } else {
                deliveryTextView.setText(R.string.general_free)
            }
            deliveryGroup.visible()
        }
        // Refreshed with the sums because it depends on the same mode and basket.
        updateFreeDeliveryHint()

        totalTextView.setCost(sumManager.getTotalPriceWithDeliveryAndDiscount(basket, isPickupModeActive))
    }

    /**
     * While delivery is paid, tells how much is missing up to the free-delivery sum, if there is one.
     */
    private fun updateFreeDeliveryHint() {
        // A threshold of zero or below means no free-delivery sum, and then the hint stays hidden.
        val minSumForFreeDelivery = deliveryManager.minSumForFreeDelivery
        val isDeliveryPaid = !isPickupModeActive && sumManager.getDeliveryCost(basket, false) > 0
        if (isDeliveryPaid && minSumForFreeDelivery > 0) {
            // The missing amount is measured against the discounted food price. Example: a
            // threshold of 1000 with food at 700 after discount shows 300.
            val diff = minSumForFreeDelivery - sumManager.getClearPriceFoodWithDiscount(basket, false)
            freeDeliveryTextView.text = context.getString(R.string.basket_footer_free_delivery,
                    CostFormatUtility.getInstance(context).getNewFormatting(diff))
            freeDeliveryTextView.visible()
        } else {
            freeDeliveryTextView.gone()
        }
    }
}
