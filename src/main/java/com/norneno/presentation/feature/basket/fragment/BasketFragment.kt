/*
 * Shows the basket as a list and lets the user change quantities, clear the basket, or move on to
 * the menu or to personal info. onCreate reads city, district, regional settings and delivery info
 * from SettingsDao and builds DeliveryManager and SumManager from them. onViewCreated then creates
 * a BasketAdapter over the same basket. Every change goes through onChangeBasket, which refreshes
 * the adapter, the footer button and the clear menu item. These changes are adapter clicks,
 * clearing, a return from ModifiersActivity, or onResume. Pickup mode is reported by the adapter
 * and passed to the minimum sum check, to MinSumDialog and to the Listener.
 */
package com.norneno.presentation.feature.basket.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.norneno.R
import com.norneno.analytics.eventprovider.BasketEvents
import com.norneno.analytics.eventprovider.EmptyScreenEvents
import com.norneno.analytics.eventprovider.FoodItemEvents
import com.norneno.data.db.dao.SettingsDao
import com.norneno.data.dto.CartItem
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.domain.Basket
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.managers.DeliveryManager
import com.norneno.domain.managers.DiscountManager
import com.norneno.domain.managers.SumManager
import com.norneno.extension.gone
import com.norneno.extension.visible
import com.norneno.presentation.base.fragment.BaseMainFragment
import com.norneno.presentation.feature.basket.adapter.BasketAdapter
import com.norneno.presentation.feature.basket.dialog.ConfirmClearBasket
import com.norneno.presentation.feature.basket.dialog.MinSumDialog
import com.norneno.presentation.feature.menu.manager.UniqueParametersManager
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView
import javax.inject.Inject

/**
 * Lets onActivityResult tell results from ModifiersActivity apart from other requests.
 */
private const val REQUEST_CODE_MODIFIERS = 1468

/**
 * Экран корзины
 */
class BasketFragment : BaseMainFragment() {

    private lateinit var goToPersonalButton: View

    private var basketAdapter: BasketAdapter? = null

    /**
     * Set only in onCreateOptionsMenu. It stays null until the menu exists, so updateFooter checks
     * it before use.
     */
    private var basketClear: MenuItem? = null

    /**
     * These stay null when any setting is missing. The later !! uses rely on onCreate having built
     * them.
     */
    private var regionalSettings: RegionalSettings? = null
    private var deliveryManager: DeliveryManager? = null
    private var sumManager: SumManager? = null

    private var city: City? = null
    private var district: District? = null
    private var deliveryInfo: DeliveryInfo? = null

    var listener: Listener? = null
    /**
     * This is false until the adapter reports a change through onChangePickupMode. It chooses
     * which minimum sum applies in the button check and in MinSumDialog.
     */
    private var isPickupModeActive: Boolean = false
    @Inject
    lateinit var settingsDao: SettingsDao

    override fun injectDi(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        city = settingsDao.getCity()
        district = settingsDao.getDistrict()
        regionalSettings = settingsDao.getRegionalSettings()
        deliveryInfo = settingsDao.getDeliveryInfo()
        // All four values are required. DeliveryManager takes city, district and delivery info,
        // while DiscountManager and SumManager take regional settings. If any value is null, no
        // managers are built and restartApplication is called instead.
        if (city != null && district != null && regionalSettings != null && deliveryInfo !=null) {
            deliveryManager = DeliveryManager(city!!, district!!, deliveryInfo!!)
            val discountManager = DiscountManager(regionalSettings!!)
            sumManager = SumManager(
                    deliveryManager!!,
                    discountManager,
                    regionalSettings!!)
        } else {
            restartApplication()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_basket, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val basketRecyclerView = view.findViewById<NorneNoRecyclerView>(R.id.basket_recyclerView)
        basketRecyclerView.setLayoutManager(LinearLayoutManager(activity))
        basketRecyclerView.setEmptyView(view.findViewById(R.id.empty_view_basket))

        goToPersonalButton = view.findViewById(R.id.basket_go_to_personal_info)
        goToPersonalButton.setOnClickListener {
            // Moves on only when checkMinSum passes for the current pickup mode. Otherwise
            // MinSumDialog shows the missing amount.
            if (sumManager!!.checkMinSum(basket, isPickupModeActive)) {
                listener?.onGoToPersonalInfo(isPickupModeActive)
            } else {
                showMinSumDialog()
            }
        }

        view.findViewById<View>(R.id.basket_go_to_menu).setOnClickListener {
            EmptyScreenEvents.goToMenuFromBasket()
            listener?.onGoToMenu()
        }

        basketAdapter = createBasketAdapter()
        basketRecyclerView.setAdapter(basketAdapter)
    }

    /**
     * Returns null after calling restartApplication when settings were not loaded. In that case
     * basketAdapter stays null and onChangeBasket skips every refresh.
     */
    private fun createBasketAdapter(): BasketAdapter? {
        if (regionalSettings != null && deliveryManager != null) {
            val adapter = BasketAdapter(
                    basket,
                    regionalSettings!!,
                    deliveryManager!!)
            adapter.listener = BasketAdapterListener()
            return adapter
        }

        restartApplication()
        return null
    }

    private fun showMinSumDialog() {
        BasketEvents.showMinSumDialog()
        val dialog = MinSumDialog(activity, basket, sumManager!!, isPickupModeActive)
        dialog.listener = object : MinSumDialog.Listener {
            override fun onGoMenu() {
                BasketEvents.goToMenuFromMinSumDialog()
                listener?.onGoToMenu()
            }

            override fun onCloseDialog() {
                BasketEvents.closeMinSumDialog()
            }
        }
        dialog.show()
    }

    private fun showModifiers(cartItem: CartItem) {
        ModifiersActivity.startActivity(this, cartItem.food, REQUEST_CODE_MODIFIERS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result code is not checked, so both a cancelled and a completed modifiers screen
        // refresh the list.
        if (requestCode == REQUEST_CODE_MODIFIERS) {
            updateData(basket)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on each resume so the list and footer match the basket's current contents.
        updateData(basket)
    }

    /**
     * Shows the personal-info button and the clear item only for a non-empty basket. A null basket
     * leaves both unchanged.
     */
    private fun updateFooter(basket: Basket?) {
        if (basket != null) {
            if (!basket.isEmpty) {
                goToPersonalButton.visible()
            } else {
                goToPersonalButton.gone()
            }
            if (basketClear != null) {
                basketClear!!.isVisible = !basket.isEmpty
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes any items already present before inflating the basket menu, so only its own
        // actions appear.
        menu.clear()
        inflater.inflate(R.menu.basket, menu)
        basketClear = menu.findItem(R.id.action_basket_clear)
        // Initial visibility follows the basket contents. Afterwards updateFooter keeps it in
        // sync.
        basketClear!!.isVisible = !basket.isEmpty
        basketClear!!.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_clear_cart))
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_basket_clear -> {
                showDialogClearBasket()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showDialogClearBasket() {
        BasketEvents.showingClearBasketDialog()
        val dialog = ConfirmClearBasket(activity)
        dialog.listener = object : ConfirmClearBasket.Listener {
            override fun onPositiveClick() {
                // Clearing alone does not redraw anything. onChangeBasket refreshes the adapter
                // and hides the footer button and clear item for the now empty basket.
                basket.clear()
                onChangeBasket(basket)
                BasketEvents.clearBasketPositive()
            }

            override fun onNegativeClick() {
                BasketEvents.clearBasketNegative()
            }
        }
        dialog.show()
    }

    override fun getTitleResId(context: Context): Int {
        return R.string.title_basket
    }

    override fun updateData(basket: Basket) {
        onChangeBasket(basket)
    }

    /**
     * Does nothing until the adapter exists, so calls made before onViewCreated, or after
     * createBasketAdapter returned null, are ignored.
     */
    private fun onChangeBasket(basket: Basket?) {
        if (basketAdapter != null && basket != null) {
            basketAdapter!!.notifyDataSetChanged()
            updateFooter(basket)
        }
    }

    private inner class BasketAdapterListener : BasketAdapter.Listener {
        override fun onPlusClick(cartItem: CartItem) {
            FoodItemEvents.addFoodItemInBasket()
            UniqueParametersManager.incParameter(cartItem.food)
            // Foods with required modifiers open ModifiersActivity, and their refresh happens
            // later in onActivityResult. Other foods refresh at once.
            if (cartItem.food.isRequiredModifiers) {
                showModifiers(cartItem)
            } else {
                onChangeBasket(basket)
            }
        }

        override fun onMinusClick(cartItem: CartItem) {
            FoodItemEvents.removeFoodItemInBasket()
            UniqueParametersManager.decParameter(cartItem.food)
            // The cart item leaves the basket only when its uniqueParameters is empty after
            // decParameter. The refresh below runs in both cases.
            if (cartItem.uniqueParameters.isEmpty()) {
                basket.removeItem(cartItem)
            }
            onChangeBasket(basket)
        }

        override fun onClickShowingModifiers(cartItem: CartItem) {
            showModifiers(cartItem)
        }

        /**
         * Only stores the mode for the next personal-info click or MinSumDialog; nothing is
         * redrawn here.
         */
        override fun onChangePickupMode(isPickupModeActive: Boolean) {
            this@BasketFragment.isPickupModeActive = isPickupModeActive
        }
    }

    /**
     * Implemented by the host. onGoToPersonalInfo receives the pickup mode that was current when
     * the minimum sum check passed.
     */
    interface Listener {
        fun onGoToMenu()
        fun onGoToPersonalInfo(isPickupModeActive: Boolean)
    }

    companion object {

        fun newInstance(): BasketFragment {
            return BasketFragment()
        }
    }
}
