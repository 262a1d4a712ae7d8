/*
 * Lets the user choose modifiers for each of a food's unique parameters, with one ViewPager page
 * per parameter, and then adds the food to the basket. onCreate reads the food from the intent and
 * builds the screen only when a city, district and delivery info are all stored; otherwise it
 * resets settings and opens location selection. Each page's list gets its own adapter and a
 * listener that checks whether ordering is currently allowed before modifiersManager changes any
 * counts. Leaving always goes through finish(isForced): the apply button passes false and back
 * passes true, which decides what happens to a parameter that fails validation.
 */
package com.norneno.presentation.feature.modifiers.activity

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.support.v4.view.ViewPager
import android.widget.TextView
import android.widget.Toast
import com.norneno.R
import com.norneno.analytics.eventprovider.FoodItemEvents
import com.norneno.data.SettingsPrefs
import com.norneno.data.SharedPrefUtil
import com.norneno.data.db.dao.SettingsDao
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District
import com.norneno.domain.Basket
import com.norneno.domain.Globals
import com.norneno.domain.managers.DeliveryManager
import com.norneno.domain.managers.ModifiersManager
import com.norneno.extension.titleModifiers
import com.norneno.extension.gone
import com.norneno.extension.visible
import com.norneno.presentation.base.activity.NorneNoBaseActivity
import com.norneno.presentation.feature.basket.fragment.BasketFragment
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.modifiers.adapter.CategoryModifiersAdapter
import com.norneno.presentation.feature.modifiers.adapter.PageModifierAdapter
import com.norneno.presentation.feature.modifiers.view.AbsModifierView
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView
import javax.inject.Inject

private const val EXTRA_FOOD = "EXTRA_FOOD"
private const val EXTRA_FLAG_BASKET = "EXTRA_FLAG_BASKET"
/**
 * Page title built from the food name and a 1-based page number, so the second parameter of "Soup"
 * reads "Soup №2".
 */
private const val FORMAT_TITLE_MODIFIERS = "%s №%d"

class ModifiersActivity : NorneNoBaseActivity() {

    /**
     * Created here rather than injected; the page listeners and the validation in finish all use
     * this one instance.
     */
    private val modifiersManager: ModifiersManager = ModifiersManager()

    private lateinit var modifiersPager: ViewPager
    private lateinit var arrowRightView: View
    private lateinit var arrowLeftView: View

    /**
     * Set in onCreate; later code uses food!! because initView and the finish paths only run once
     * it is non-null.
     */
    private var food: Food? = null
    private var city: City? = null
    private var district: District? = null
    private var deliveryInfo: DeliveryInfo? = null
    /**
     * Assigned before initView, so listener callbacks from the built pages find it set.
     */
    private var deliveryManager: DeliveryManager? = null

    @Inject
    lateinit var settingsDao: SettingsDao
    @Inject
    lateinit var basket: Basket

    companion object {
        fun startActivity(fragment: Fragment, food: Food, requestCode: Int) {
            fragment.run {
                val intent = Intent(activity, ModifiersActivity::class.java)
                        .putExtra(EXTRA_FOOD, food)
                        .putExtra(EXTRA_FLAG_BASKET, this is BasketFragment)

                startActivityForResult(intent, requestCode)
            }
        }
    }

    override fun injectDI() {
        (application as Globals).appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_choose_modifiers)
        // The nullable cast turns a missing extra into null, which leads to finish.
        food = intent.getSerializableExtra(EXTRA_FOOD) as Food?

        if (food == null)
            finish()
        else {

            city = settingsDao.getCity()
            district = settingsDao.getDistrict()
            deliveryInfo = settingsDao.getDeliveryInfo()

            if (city != null && district != null && deliveryInfo != null) {
                deliveryManager = DeliveryManager(city!!, district!!, deliveryInfo!!)
                initView()
            } else {
                // Incomplete delivery settings: all settings are reset and location selection
                // opens as the top screen before this activity closes.
                norneNoController.resetAllSettings()
                LocationActivity.startActivityAsTop(this)
                finish()
            }
        }
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.choose_modifiers_toolbar).run {
            setTitle(SharedPrefUtil.getActivityType(this@ModifiersActivity).titleModifiers)
            setNavigationOnClickListener { onBackPressed() }
        }

        initArrows()
        // Pages are built from the same uniqueParameters list that finishWithRemoveParameter
        // edits, so an index from indexOf matches a page position.
        initViewPager(food!!.uniqueParameters)

        findViewById<View>(R.id.apply_modifiers_button).setOnClickListener {
            // The non-forced path keeps the user on the screen and moves to the first failing
            // parameter's page.
            finish(false)
        }
    }

    private fun initArrows() {
        arrowLeftView = findViewById(R.id.arrow_left)
        arrowRightView = findViewById(R.id.arrow_right)

        arrowLeftView.setOnClickListener {
            // modifiersPager is assigned in initViewPager, after these listeners are set, but it
            // is only read when a click arrives.
            modifiersPager.arrowScroll(View.FOCUS_LEFT)
        }

        arrowRightView.setOnClickListener {
            modifiersPager.arrowScroll(View.FOCUS_RIGHT)
        }
    }

    private fun initViewPager(parameters: MutableList<FoodParameter>) {
        modifiersPager = findViewById(R.id.modifiers_pager)
        modifiersPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                updateVisibilityArrows()
            }
        })

        val pageModifierAdapter = PageModifierAdapter(getPages(parameters))
        modifiersPager.adapter = pageModifierAdapter
        // count is one past the last index, so the pager is clamped to the last page: with 3
        // parameters, count 3 opens page index 2.
        modifiersPager.setCurrentItem(pageModifierAdapter.count, false)
        // Sets the arrows for the starting page; later changes come from onPageSelected.
        updateVisibilityArrows()
    }

    private fun updateVisibilityArrows() {
        val currentPosition = modifiersPager.currentItem
        // Example with 3 pages: at 0 only the right arrow shows, at 2 only the left one; with 1 or
        // 0 pages both are hidden.
        val size = modifiersPager.adapter?.count ?: 0

        if (currentPosition > 0) arrowLeftView.visible() else arrowLeftView.gone()
        if (currentPosition < size - 1) arrowRightView.visible() else arrowRightView.gone()
    }

    private fun getPages(parameters: MutableList<FoodParameter>): List<View> {
        val resultList = mutableListOf<View>()

        for (nParameter in 0 until parameters.size) {
            // Not attached here; the pager adapter adds the view to the pager itself.
            val rootViewPage: View = layoutInflater.inflate(R.layout.page_modifiers,
                    modifiersPager, false)

            rootViewPage.findViewById<TextView>(R.id.title_food).run {
                text = String.format(FORMAT_TITLE_MODIFIERS, food!!.name, nParameter + 1)
            }
            rootViewPage.findViewById<NorneNoRecyclerView>(R.id.list_modifiers).run {
                layoutManager = LinearLayoutManager(this@ModifiersActivity)
                itemAnimator = null

                // Requires every parameter to have categoryModifiers; a null one throws here.
                adapter = CategoryModifiersAdapter(parameters[nParameter].categoryModifiers!!,
                        ModifiersListener())
            }

            resultList.add(rootViewPage)
        }

        return resultList
    }

    override fun onBackPressed() {
        finish(true)
    }

    /**
     * A parameter that fails a check is dropped when isForced is true; otherwise its page is
     * shown. The count check runs only after every parameter passes the required-modifier check,
     * and only for foods with modifiers.
     */
    fun finish(isForced: Boolean) {
        val parameter = food!!.uniqueParameters
                .firstOrNull { !modifiersManager.validateRequiredModifiers(it) }

        if (parameter != null) {
            showMessage(String.format(getString(R.string.error_no_choose_required_modifiers),
                    food!!.name))

            finishWithRemoveParameter(isForced, food!!.uniqueParameters.indexOf(parameter))
            return
        }

        if (food!!.isHaveModifier)
            checkCountAndFinish(isForced)
    }

    private fun checkCountAndFinish(isForced: Boolean) {
        // A non-null, non-empty string from checkCountRequiresModifiers is an error message. It is
        // computed again below for the failing parameter, so the message can be shown.
        val parameter = food!!.uniqueParameters
                .firstOrNull { !modifiersManager.checkCountRequiresModifiers(this, it).isNullOrEmpty() }

        if (parameter != null) {
            val message = modifiersManager.checkCountRequiresModifiers(this, parameter)
            showMessage(message)

            finishWithRemoveParameter(isForced, food!!.uniqueParameters.indexOf(parameter))

        } else finishWithOk()
    }

    /**
     * When forced, the failing parameter is removed and the food is still added to the basket with
     * its remaining parameters before finishWithCancelled.
     */
    private fun finishWithRemoveParameter(isForced: Boolean, position: Int) {
        if (isForced) {
            food!!.uniqueParameters.removeAt(position)
            basket.addFoodItem(food!!, intent.getBooleanExtra(EXTRA_FLAG_BASKET, false))

            finishWithCancelled()
        } else modifiersPager.setCurrentItem(position)
    }

    override fun finishWithOk() {
        // super.finish() is Activity's own no-argument finish, not finish(isForced) above, so
        // validation is not repeated.
        basket.addFoodItem(food!!, intent.getBooleanExtra(EXTRA_FLAG_BASKET, false))

        setResult(Activity.RESULT_OK)
        super.finish()
    }

    private fun showMessage(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private inner class ModifiersListener : AbsModifierView.Listener {

        override fun onPlusClick(categoryModifiers: CategoryModifiers, modifier: Modifier, notifyListener: (() -> Unit)?) {
            when {
                // Changes are blocked while the delivery manager reports closed hours, unless
                // pre-order mode is on.
                deliveryManager!!.checkInNotWork() && !SettingsPrefs.isPreOrderMode(this@ModifiersActivity) ->
                    showMessage(getString(R.string.error_shop_closed))
                else -> {
                    // The Int result is 0 on success; any other value is used as a string resource
                    // id for the error shown. The analytics event is sent only on success.
                    modifiersManager.addModifier(categoryModifiers, modifier, notifyListener).run {
                        if (this != 0)
                            showMessage(getString(this))
                        else FoodItemEvents.addModifiers()
                    }
                }
            }
        }

        override fun onMinusClick(modifier: Modifier, notifyListener: (() -> Unit)?) {
            when {
                deliveryManager!!.checkInNotWork() && !SettingsPrefs.isPreOrderMode(this@ModifiersActivity) ->
                    showMessage(getString(R.string.error_shop_closed))
                // A modifier already at zero is left as is: no event and no call to
                // removeModifier.
                modifier.count == 0 -> {
                }
                else -> {
                    FoodItemEvents.removeModifiers()
                    modifiersManager.removeModifier(modifier, notifyListener)
                }
            }
        }
    }
}
