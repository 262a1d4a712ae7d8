/*
 * Shows one category's foods in a list where each row can be added to or removed from the basket,
 * with a floating button that finishes the host activity with an OK result. setFoods has to run
 * before onViewCreated, because the adapter is only built when foods is already set. onCreate
 * reads city, district and delivery info from settingsDao and builds the DeliveryManager that the
 * plus and minus handlers use to refuse changes while the shop is closed. Row callbacks pass
 * through AdapterListener into the process methods, which change the basket. updateData then
 * copies basket items back into the foods and redraws the list, and it runs on resume, after the
 * modifiers screen returns and after parameters are chosen.
 */
package com.norneno.presentation.feature.menu.fragment

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.norneno.R
import com.norneno.analytics.eventprovider.BasketEvents
import com.norneno.analytics.eventprovider.FoodItemEvents
import com.norneno.data.SettingsPrefs
import com.norneno.data.db.dao.SettingsDao
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.managers.DeliveryManager
import com.norneno.domain.managers.menu.MapperCartItemInFood
import com.norneno.presentation.base.activity.NorneNoBaseActivity
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.feature.menu.adapter.FoodMenuAdapter
import com.norneno.presentation.feature.menu.dialog.ChooseFoodParametersDialog
import com.norneno.presentation.feature.menu.manager.UniqueParametersManager
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView

import javax.inject.Inject

/**
 * Marks results coming back from ModifiersActivity; onActivityResult passes any other request code
 * to super.
 */
private const val REQUEST_CODE_MODIFIERS = 23409

class FoodMenuFragment : BaseFragment() {
    companion object {
        val TAG: String = FoodMenuFragment::class.java.canonicalName!!
        fun newInstance() = FoodMenuFragment()
    }

    private var adapter: FoodMenuAdapter? = null
    /**
     * This is a copy of the category's foods, set by setFoods. While it is null, onViewCreated
     * builds no adapter and updateData does nothing.
     */
    private var foods: ArrayList<Food>? = null
    private val savingInFoodManager = MapperCartItemInFood()
    /**
     * Copied from the category name in setFoods and applied to the toolbar in initToolBar, so it
     * stays null if setFoods has not been called yet.
     */
    private var title: String? = null

    @Inject
    lateinit var settingsDao: SettingsDao

    private var city: City? = null
    private var district: District? = null
    private var deliveryInfo: DeliveryInfo? = null
    /**
     * Built only when all three settings are present; both click handlers dereference it with !!,
     * so they rely on onCreate having taken the else branch.
     */
    private var deliveryManager: DeliveryManager? = null


    override fun injectDi(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        city = settingsDao.getCity()
        district = settingsDao.getDistrict()
        deliveryInfo = settingsDao.getDeliveryInfo()

        // If any of the three settings is missing, no DeliveryManager is built and the app is
        // restarted instead.
        if (city == null || district == null || deliveryInfo == null) {
            restartApplication()
        } else {
            deliveryManager = DeliveryManager(city!!, district!!, deliveryInfo!!)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_food_menu, container, false)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolBar(view)
        val foodMenuRecyclerView = view.findViewById<NorneNoRecyclerView>(R.id.food_menu_recycler_view)
        foodMenuRecyclerView.layoutManager = LinearLayoutManager(activity)
        val fab = view.findViewById<FloatingActionButton>(R.id.fab_to_basket)
        fab.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.side_cart))
        fab.setOnClickListener {
            BasketEvents.goToBasketFromSubMenu()
            (activity as NorneNoBaseActivity).finishWithOk()
        }
        // The adapter is created here only when foods was set before the view was created;
        // otherwise the list stays empty and later refreshes are skipped.
        foods?.let {
            adapter = createMenuAdapter(it)
            foodMenuRecyclerView.adapter = adapter
        }
    }


    private fun createMenuAdapter(foods: MutableList<Food>): FoodMenuAdapter = FoodMenuAdapter(foods, AdapterListener())

    private fun processPlusClick(food: Food?) {
        // Changes are refused while the delivery manager reports the shop as not working, unless
        // pre-order mode is on; the minus handler uses the same guard.
        if (deliveryManager!!.checkInNotWork() && !SettingsPrefs.isPreOrderMode(activity)) {
            showMessage(R.string.error_shop_closed)
            return
        }

        FoodItemEvents.addFoodItemInMenu()
        // The parameter is counted before the food goes to the basket. A food with required
        // modifiers opens the modifiers screen instead of redrawing, and the list is refreshed
        // when that screen returns.
        UniqueParametersManager.incParameter(food!!)
        basket.addFoodItem(food)
        if (food.isRequiredModifiers) {
            showingModifiers(food)
        } else {
            adapter!!.notifyDataSetChanged()
        }
    }

    private fun processMinusClick(food: Food?) {
        if (deliveryManager!!.checkInNotWork() && !SettingsPrefs.isPreOrderMode(activity)) {
            showMessage(R.string.error_shop_closed)
            return
        }
        // A food with no unique parameters has nothing to take away, so the click is ignored
        // without any message.
        if (food!!.uniqueParameters.isNotEmpty()) {
            FoodItemEvents.removeFoodItemInMenu()
            UniqueParametersManager.decParameter(food)
            basket.addFoodItem(food)
            adapter!!.notifyDataSetChanged()
        }
    }

    private fun initToolBar(rootView: View) {
        val toolbar = rootView.findViewById<Toolbar>(R.id.food_menu_toolbar)
        toolbar.title = title
        toolbar.setNavigationOnClickListener { activity.finish() }
    }

    private fun showingParametersDialog(food: Food?) {
        val dialog = ChooseFoodParametersDialog(activity, food!!.parameters!!)
        // The chosen parameters replace the food's basket entry. The item is removed and the list
        // refreshed before chosenParameters is assigned.
        dialog.listener = { chosenParameters ->
            FoodItemEvents.changeFoodParameters()
            basket.removeItem(food)
            updateData()
            food.chosenParameters = chosenParameters
        }
        dialog.show()
    }

    private fun showingModifiers(food: Food) {
        ModifiersActivity.startActivity(this, food, REQUEST_CODE_MODIFIERS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Refreshes for every result code, including a cancelled modifiers screen.
            REQUEST_CODE_MODIFIERS -> {
                updateData()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun showMessage(resId: Int) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on resume makes the list match basket changes made while this screen was
        // hidden.
        updateData()
    }

    private fun updateData() {
        if (foods != null && adapter != null) {
            savingInFoodManager.savingFoods(foods!!, basket.items)
            adapter!!.notifyDataSetChanged()
        }
    }

    fun setFoods(categoryFood: CategoryFood) {
        // Throws if the category has no food list; the copy keeps later changes to foods local to
        // this fragment.
        this.foods = ArrayList(categoryFood.foods!!)
        this.title = categoryFood.name
    }

    private inner class AdapterListener : FoodItemView.Listener {

        override fun onPlusClick(food: Food?) {
            processPlusClick(food)
        }

        override fun onMinusClick(food: Food?) {
            processMinusClick(food)
        }

        override fun onClickShowingModifiers(food: Food?) {
            // Modifiers can only be opened for a food already added at least once; otherwise a
            // hint is shown.
            if (food!!.uniqueParameters.isEmpty()) {
                showMessage(R.string.error_need_add_food)
            } else {
                showingModifiers(food)
            }
        }

        override fun onClickShowingParameters(food: Food?) {
            showingParametersDialog(food)
        }

    }

}
