/*
 * Shows the basket's cart items in a RecyclerView, followed by one price footer row. Item rows use
 * view type 1 and the footer uses type 0, chosen only by comparing the position with the data
 * size. Each item row hands its CartItem, the shared SumManager and the listener to a
 * CartItemView. The footer passes the basket, regional settings, delivery manager, sum manager and
 * stored activity type to a BasketFooterView, and its pickup-mode callback is forwarded to the
 * same listener.
 */
package com.norneno.presentation.feature.basket.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norneno.R
import com.norneno.data.SharedPrefUtil
import com.norneno.data.dto.CartItem
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.domain.Basket
import com.norneno.domain.managers.DeliveryManager
import com.norneno.domain.managers.DiscountManager
import com.norneno.domain.managers.SumManager
import com.norneno.presentation.feature.basket.view.BasketFooterView
import com.norneno.presentation.feature.basket.view.CartItemView
import com.norneno.uikit.recyclerlist.RecyclerListAdapter

class BasketAdapter(private val basket: Basket,
                    private val regionalSettings: RegionalSettings,
                    private val deliveryManager: DeliveryManager
) : RecyclerListAdapter<CartItem, BasketAdapter.ItemViewHolder>(basket.items) {

    /**
     * Built once in init from the delivery manager and a DiscountManager over the same regional
     * settings, then shared by every bound row.
     */
    private val sumManager: SumManager

    init {
        val discountManager = DiscountManager(regionalSettings)
        sumManager = SumManager(deliveryManager, discountManager, regionalSettings)
    }

    /**
     * Must be assigned before any row is bound, since both holders read it during populate and an
     * unset lateinit property throws.
     */
    lateinit var listener: Listener

    /**
     * Adds the footer only when there are items: 3 items give 4 rows with the footer at position
     * 3, while an empty basket gives 0 rows and no footer.
     */
    override fun getItemCount(): Int {
        val result = super.getItemCount()
        return if (result == 0) 0 else result + 1
    }

    /**
     * With 3 items, positions 0 to 2 return 1 (item) and position 3 returns 0 (footer).
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < data.size) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            1 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.list_item_basket, parent, false)
                return ItemViewHolder(view)
            }
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_basket_price, parent, false)
                return FooterViewHolder(view)
            }
            else -> {
                // getItemViewType only ever returns 0 or 1, so any other value is rejected here.
                throw IllegalArgumentException("viewType = $viewType not support!")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            (holder as ItemViewHolder).populate(getItem(position), sumManager)
        } else {
            (holder as FooterViewHolder).populate(deliveryManager, sumManager)
        }
    }

    /**
     * Left empty because onBindViewHolder already binds both row types.
     */
    override fun onBindCustomViewHolder(itemViewHolder: ItemViewHolder, position: Int) {}

    inner class ItemViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cartItemView: CartItemView = itemView as CartItemView

        fun populate(item: CartItem, sumManager: SumManager) {
            cartItemView.populate(item, sumManager, listener)
        }
    }

    inner class FooterViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val basketFooterView: BasketFooterView = itemView as BasketFooterView

        fun populate(deliveryManager: DeliveryManager, sumManager: SumManager) {
            // The activity type is read from shared preferences on every footer bind, and the
            // footer's pickup-mode toggle is relayed to the adapter listener.
            basketFooterView.populate(basket,
                    regionalSettings,
                    deliveryManager,
                    sumManager,
                    SharedPrefUtil.getActivityType(itemView.context)
            ) { isPickupModeActive: Boolean ->
                listener.onChangePickupMode(isPickupModeActive)
            }
        }
    }

    interface Listener : CartItemView.Listener {
        fun onChangePickupMode(isPickupModeActive: Boolean)
    }
}
