/*
 * Supplies menu screens with shared setup. On creation it reads the city, district, regional
 * settings and delivery info from the settings store, and from them builds the delivery, discount
 * and sum managers; if any value is missing it restarts the app instead. Once the view exists, a
 * top-level screen fills its header from those managers and keeps its footer, while a sub-fragment
 * hides both. On each resume the basket passes through updateData into updateFooter, which hides
 * the footer for an empty basket or animates the total price including delivery and discount.
 * Subclasses call checkIsClosed to warn the user when delivery is not working.
 */
package com.norneno.presentation.base.fragment

import android.content.Context
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.design.widget.Snackbar
import android.view.View
import com.norneno.R
import com.norneno.data.SettingsPrefs
import com.norneno.data.SharedPrefUtil
import com.norneno.data.db.dao.SettingsDao
import com.norneno.data.dto.ActivityType
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.settings.isAlways
import com.norneno.data.dto.settings.isOfferedWhenClosed
import com.norneno.domain.Basket
import com.norneno.domain.managers.CrashlyticsManager
import com.norneno.domain.managers.DeliveryManager
import com.norneno.domain.managers.DiscountManager
import com.norneno.domain.managers.SumManager
import com.norneno.extension.title
import com.norneno.extension.gone
import com.norneno.extension.visible
import com.norneno.presentation.animation.NumberAnimation
import com.norneno.presentation.base.dialog.MessageDialog
import com.norneno.presentation.base.view.CostTextView
import com.norneno.presentation.feature.menu.model.HeaderMenuModel
import com.norneno.presentation.feature.menu.view.HeaderMenuView
import com.norneno.presentation.utils.SnackBarManagers
import com.norneno.uikit.snakbar.ExtendedSnackBar
import javax.inject.Inject

abstract class BaseMenuFragment : BaseMainFragment() {

    @Inject
    lateinit var settingsDao: SettingsDao

    /**
     * Stays null when onCreate found settings missing, and checkIsClosed checks for this.
     * addHeader assumes it was built.
     */
    protected var deliveryManager: DeliveryManager? = null
    /**
     * Must be set before onViewCreated runs, since it decides whether the header and footer are
     * shown and whether updateData touches the footer.
     */
    protected var isSubFragment = false

    protected var city: City? = null
    protected var district: District? = null
    protected var regionalSettings: RegionalSettings? = null
    protected var deliveryInfo: DeliveryInfo? = null

    private var footerView: View? = null
    private var footerText: CostTextView? = null
    private var sumManager: SumManager? = null

    var listener: (() -> Unit)? = null

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        city = settingsDao.getCity()
        district = settingsDao.getDistrict()
        regionalSettings = settingsDao.getRegionalSettings()
        deliveryInfo = settingsDao.getDeliveryInfo()

        // The managers are built only when all four values are present, so a null deliveryManager
        // or sumManager later means this check failed.
        if (
                city != null &&
                district != null &&
                regionalSettings != null &&
                deliveryInfo != null
        ) {
            deliveryManager = DeliveryManager(city!!, district!!, deliveryInfo!!)
            val discountManager = DiscountManager(regionalSettings!!)
            sumManager = SumManager(deliveryManager!!, discountManager, regionalSettings!!)
        } else {
            // Location or settings are missing, so the menu cannot be shown
            restartApplication()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isSubFragment) {
            view.findViewById<View>(R.id.menu_footer).gone()
            view.findViewById<View>(R.id.menu_header).gone()
        } else {
            addHeader(view)
            initFooterView(view)
        }
    }

    private fun initFooterView(root: View) {
        footerView = root.findViewById(R.id.menu_footer)
        footerText = root.findViewById(R.id.menu_footer_text)
    }

    private fun addHeader(root: View) {
        // After a failed onCreate, deliveryManager or regionalSettings can still be null here. The
        // resulting NullPointerException is logged and the app is restarted rather than crashing.
        try {
            root.findViewById<HeaderMenuView>(R.id.menu_header)
                    .populate(createHeaderModel(deliveryManager!!))
        } catch (ex: NullPointerException) {
            CrashlyticsManager.logThrowable(ex)
            restartApplication()
        }
    }

    private fun createHeaderModel(deliveryManager: DeliveryManager): HeaderMenuModel {
        // Delivery time is shown only when the pre-order setting is not "always", and never in
        // pickup mode.
        val isShowTimeDelivery = !isAlways(regionalSettings!!.preOrderSettings)
        val isPickupMode = ActivityType.PICKUP == SharedPrefUtil.getActivityType(activity)
        // In pickup mode the minimum order comes from the pickup settings, converted with toInt;
        // otherwise it comes from the delivery manager's minimum for the chosen district.
        val minSum: Int = if (isPickupMode) {
            regionalSettings!!.pickupSettings!!.minSum.toInt()
        } else {
            deliveryManager.minSum
        }
        // The free-delivery threshold is flagged for display only when it is positive, so a
        // threshold of 0 hides it.
        return HeaderMenuModel(
                minSum,
                deliveryManager.timeDelivery,
                isShowTimeDelivery && !isPickupMode,
                deliveryManager.deliveryCost,
                deliveryManager.isNotFreeDelivery && !isPickupMode,
                deliveryManager.minSumForFreeDelivery,
                deliveryManager.minSumForFreeDelivery > 0
        )
    }

    protected fun updateFooter(basket: Basket?) {
        // Returns silently when there is no basket or when initFooterView never ran, as in a
        // sub-fragment, where footerView stays null.
        if (basket == null || footerView == null) {
            return
        }
        if (basket.isEmpty) {
            footerView!!.gone()
            return
        }
        footerView!!.visible()
        // sumManager is non-null here only because onCreate built it alongside deliveryManager.
        val totalPrice = sumManager!!.getTotalPriceWithDeliveryAndDiscount(basket)
        NumberAnimation.animationNumber(footerText!!, totalPrice)
    }

    protected fun checkIsClosed() {
        if (deliveryManager == null) {
            return
        }
        // Returns early whenever checkInNotWork reports false, so nothing is shown then.
        if (!deliveryManager!!.checkInNotWork()) {
            return
        }
        // Where the pre-order is not offered, the user just sees a "closed" snackbar.
        if (isOfferedWhenClosed(regionalSettings!!.preOrderSettings)) {
            showEnabledPreOrderDialog()
        } else {
            val extendedSnackBar = ExtendedSnackBar(activity, R.string.error_shop_closed, Snackbar.LENGTH_SHORT)
            SnackBarManagers.show(extendedSnackBar.snackBar)
        }
    }

    private fun showEnabledPreOrderDialog() {
        // Closing the dialog switches pre-order mode on through closeConsumer, so after the user
        // closes it once, later calls return here without showing it.
        if (SettingsPrefs.isPreOrderMode(activity)) {
            return
        }
        val messageDialog = MessageDialog(activity, R.string.dialog_close_and_enable_pre_order)
        messageDialog.closeConsumer = { context: Context -> SettingsPrefs.setIsPreOrderMode(context, true) }
        messageDialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the footer each time the screen returns, using the basket held by the base
        // fragment.
        updateData(basket)
    }

    override fun updateData(basket: Basket) {
        // Sub-fragments have no footer, so for them updateData does nothing.
        if (!isSubFragment) {
            updateFooter(basket)
        }
    }

    /**
     * The title resource follows the activity type stored in shared preferences, through the
     * type's title extension.
     */
    override fun getTitleResId(context: Context): Int {
        return SharedPrefUtil.getActivityType(context).title
    }

}
