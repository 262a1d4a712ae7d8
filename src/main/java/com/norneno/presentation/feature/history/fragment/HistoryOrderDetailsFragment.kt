/*
 * Shows the details of one past order and lets the user repeat it into the basket. newInstance
 * stores the Order in the arguments, and onViewCreated reads it back to fill the
 * HistoryDetailsView. onCreate builds a DeliveryManager from four values in settingsDao, and
 * restartApplication is called instead if any of them is missing. Tapping repeat runs in this
 * order: an analytics event, the shop-open and pre-order check, a load of food items, and then
 * mapping the order's cart to current foods. Those foods are added to the basket, and the activity
 * finishes with an OK result.
 */
package com.norneno.presentation.feature.history.fragment

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norneno.R
import com.norneno.analytics.eventprovider.OrderEvents
import com.norneno.data.db.dao.SettingsDao
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.settings.isEnable
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.ws.response.FoodItemsResponse
import com.norneno.domain.background.callback.ErrorLoadCallback
import com.norneno.domain.command.GetFoodItemsCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.managers.DeliveryManager
import com.norneno.domain.managers.menu.GetFoodsFromCartOrder
import com.norneno.presentation.base.activity.NorneNoBaseActivity
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.feature.history.view.HistoryDetailsView

import javax.inject.Inject

class HistoryOrderDetailsFragment : BaseFragment() {

    companion object {
        val TAG: String = HistoryOrderDetailsFragment::class.java.canonicalName!!

        /**
         * Uses the same "EXTRA_ORDER" key that onViewCreated reads, so the two strings must stay
         * identical.
         */
        fun newInstance(order: Order): HistoryOrderDetailsFragment {
            val detailsFragment = HistoryOrderDetailsFragment()
            val bundle = Bundle()
            bundle.putSerializable("EXTRA_ORDER", order)
            detailsFragment.arguments = bundle

            return detailsFragment
        }
    }

    /**
     * detailsView is the inflated root, set in onViewCreated. The other three fields are filled in
     * onCreate and read later by the repeat flow.
     */
    private var detailsView: HistoryDetailsView? = null
    private var deliveryManager: DeliveryManager? = null
    private var regionalSettings: RegionalSettings? = null
    private var deliveryInfo: DeliveryInfo? = null

    @Inject lateinit var getFoodItemsCommand: GetFoodItemsCommand
    @Inject lateinit var settingsDao: SettingsDao


    override fun injectDi(appComponent: AppComponent) {
        appComponent.inject(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // settingsDao is a lateinit field, so injection must already have happened before this
        // read.
        val city: City? = settingsDao.getCity()
        val district: District? = settingsDao.getDistrict()
        regionalSettings = settingsDao.getRegionalSettings()
        deliveryInfo = settingsDao.getDeliveryInfo()

        // All four values must be non-null for a DeliveryManager to be built. Otherwise
        // deliveryManager stays null and restartApplication is called.
        if (regionalSettings != null && city != null && district != null && deliveryInfo != null) {
            deliveryManager = DeliveryManager(city, district, deliveryInfo!!)
        } else {
            restartApplication()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_history_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast only works because the root of fragment_history_details is itself a
        // HistoryDetailsView.
        detailsView = view as HistoryDetailsView

        val toolbar = view.findViewById<Toolbar>(R.id.history_details_toolbar)
        toolbar.setNavigationOnClickListener {
            activity!!.finish()
        }

        // `as?` gives null when the argument is absent or is not an Order. In that case the screen
        // is closed rather than left empty.
        val order = arguments!!.getSerializable("EXTRA_ORDER") as? Order
        if (order == null) {
            activity!!.finish()
        } else {
            detailsView!!.populate(order)

            // Each tap logs the analytics event first and then runs the check, even if that check
            // later blocks the repeat.
            detailsView!!.setRepeatClick {

                OrderEvents.clickRepeatOrder()
                checkEnabledAndOrdering(order)
            }
        }
    }

    /**
     * The check runs before any load, so a blocked repeat makes no command call.
     */
    private fun checkEnabledAndOrdering(order: Order) {
        // A closed shop blocks the repeat only when pre-orders are disabled.
        if (deliveryManager!!.checkInNotWork()) {
            if (!isEnable(regionalSettings!!.preOrderSettings)) {
                detailsView!!.showMessage(R.string.error_shop_closed)
                return
            }
        }

        loadFoodItems(order)
    }

    private fun loadFoodItems(order: Order) {
        // The callback is bound to the host activity, and detailsView serves as its progress
        // display. On success, the response is passed along with the order captured here.
        val callback = ErrorLoadCallback<FoodItemsResponse>(activity!!)
        callback.setProgress(detailsView!!)
        callback.setOnSuccess { result: FoodItemsResponse ->
            setFoodsForBasket(order, result)
        }

        // norneNoController runs the command, and its result reaches setFoodsForBasket only
        // through the callback above.
        norneNoController.execute(getFoodItemsCommand, callback)
    }

    private fun setFoodsForBasket(order: Order, result: FoodItemsResponse) {

        // Matches the order's cart against the freshly loaded food items. An empty result means
        // nothing could be rebuilt, so the user gets an error and stays on the screen.
        val foodsForBasket: List<Food> = GetFoodsFromCartOrder.getFoodsFromCartOrder(order.cartOrder, result)

        if (foodsForBasket.isEmpty()){
            detailsView!!.showMessage(R.string.error_incorrect_basket)
        } else {
            // The basket is not cleared here, so these foods are added on top of whatever it
            // already holds.
            for (food in foodsForBasket) {
                basket.addFoodItem(food)
            }
            (activity as NorneNoBaseActivity).finishWithOk()
        }
    }
}
