/*
 * Shows food categories as an expandable list and turns plus, minus, parameter and modifier taps
 * into basket updates. A caller first picks a mode with setCategoryList (main menu, toolbar
 * hidden) or setParentCategory (sub-menu with its own toolbar), before the view is created. Each
 * tap first checks whether the shop is closed, then updates UniqueParametersManager and the
 * basket, then refreshes the adapter and, on the main menu, the footer. Results from
 * ModifiersActivity and parameter changes go through updateData, which writes basket items back
 * into the categories. A count of expanded categories decides whether the hide-all item is
 * visible.
 */
package com.norneno.presentation.feature.menu.fragment

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.norneno.R
import com.norneno.analytics.eventprovider.BasketEvents
import com.norneno.analytics.eventprovider.FoodItemEvents
import com.norneno.data.SettingsPrefs
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.domain.Basket
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.managers.CrashlyticsManager
import com.norneno.domain.managers.menu.MapperCartItemInFood
import com.norneno.extension.gone
import com.norneno.extension.visible
import com.norneno.presentation.base.fragment.BaseMenuFragment
import com.norneno.presentation.base.view.expandablerecyclerview.ExpandCollapseListener
import com.norneno.presentation.feature.menu.adapter.CategoriesMenuAdapter
import com.norneno.presentation.feature.menu.dialog.ChooseFoodParametersDialog
import com.norneno.presentation.feature.menu.manager.UniqueParametersManager
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView

/**
 * Marks results from ModifiersActivity so onActivityResult can tell them apart from other
 * requests.
 */
private const val REQUEST_CODE_MODIFIERS = 7528

class CategoriesMenuFragment : BaseMenuFragment() {

    /**
     * Used by updateData to copy basket items into the category tree before the list is redrawn.
     */
    private val savingInFoodManager = MapperCartItemInFood()

    override fun injectDi(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_shop_menu, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolBar(view)
        val foodsRecyclerView = view.findViewById<NorneNoRecyclerView>(R.id.menu_expandable_recycler_view)
        foodsRecyclerView.layoutManager = LinearLayoutManager(activity)
        initFloatingButton(view)

        // categories is null unless setCategoryList or setParentCategory ran first; in that case
        // no adapter is set and updateData skips its refresh.
        categories?.let {
            categoriesMenuAdapter = createCategoriesMenuAdapter(it)
            foodsRecyclerView.adapter = categoriesMenuAdapter
        }

        checkIsClosed()
    }

    private var hideAllItem: MenuItem? = null
    private var title: String? = null

    private fun initToolBar(rootView: View) {
        val categoriesToolbar = rootView.findViewById<Toolbar>(R.id.categories_menu_toolbar)
        val shadowView = rootView.findViewById<View>(R.id.menu_shadow)
        // A sub-menu uses its own toolbar and menu; the main menu hides the toolbar and relies on
        // the options menu instead.
        if (isSubFragment) {
            categoriesToolbar.visible()
            shadowView.visible()
            categoriesToolbar.title = title
            categoriesToolbar.inflateMenu(R.menu.hide_all_category)

            val menu = categoriesToolbar.menu
            initHideAllItem(menu)

            categoriesToolbar.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_hide_all -> {
                        hideAllCategory()
                        true
                    }
                    else -> {
                        false
                    }
                }
            }

            categoriesToolbar.setNavigationOnClickListener { activity!!.finish() }
        } else {
            categoriesToolbar.gone()
            shadowView.gone()
        }
    }

    private fun initHideAllItem(menu: Menu) {
        hideAllItem = menu.findItem(R.id.action_hide_all)
        hideAllItem!!.icon = ContextCompat.getDrawable(activity, R.drawable.ic_hide_all)
    }

    private fun initFloatingButton(view: View) {
        val fab = view.findViewById<FloatingActionButton>(R.id.fab_to_basket)
        fab.visible()
        val icon = ContextCompat.getDrawable(activity, R.drawable.side_cart)
        fab.setImageDrawable(icon)
        // The analytics event depends on the mode; the base class listener, if set, then handles
        // the navigation to the basket.
        fab.setOnClickListener {
            if (isSubFragment) {
                BasketEvents.goToBasketFromSubMenu()
            } else {
                BasketEvents.goToBasketFromMainMenu()
            }
            listener?.invoke()
        }
    }

    private fun createCategoriesMenuAdapter(categories: MutableList<CategoryFood>): CategoriesMenuAdapter {
        val categoriesMenuAdapter = CategoriesMenuAdapter(categories, AdapterListener())
        categoriesMenuAdapter.setExpandCollapseListener(object : ExpandCollapseListener {
            override fun onExpanded(position: Int) {
                // These callbacks keep countExpandedItems equal to the number of open categories,
                // which checkVisibleHideAllItem reads.
                countExpandedItems++
                checkVisibleHideAllItem()
            }

            override fun onCollapsed(position: Int) {
                countExpandedItems--
                checkVisibleHideAllItem()
            }
        })

        return categoriesMenuAdapter
    }

    private inner class AdapterListener : FoodItemView.Listener {
        override fun onPlusClick(food: Food?) {
            processPlusClick(food)
        }

        override fun onMinusClick(food: Food?) = processMinusClick(food)

        override fun onClickShowingModifiers(food: Food?) {
            // Modifiers can only be opened for a food that already has unique parameters, meaning
            // it has been added at least once. Otherwise a toast asks the user to add it.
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

    private fun processPlusClick(food: Food?) {
        // a closed shop still accepts items in pre-order mode
        val notWorkShop = deliveryManager!!.checkInNotWork() && !SettingsPrefs.isPreOrderMode(activity!!)

        if (notWorkShop) {
            showMessage(R.string.error_shop_closed)
            return
        }

        FoodItemEvents.addFoodItemInMenu()
        UniqueParametersManager.incParameter(food!!)
        basket.addFoodItem(food)

        // Foods with required modifiers open ModifiersActivity instead of refreshing now. The
        // refresh then happens in onActivityResult through updateData.
        if (food.isRequiredModifiers) {
            showingModifiers(food)
        } else {
            onBasketChange()
        }
    }

    private fun processMinusClick(food: Food?) {
        val notWorkShop = deliveryManager!!.checkInNotWork() && !SettingsPrefs.isPreOrderMode(activity!!)

        if (notWorkShop) {
            showMessage(R.string.error_shop_closed)
            return
        }

        // A food with no unique parameters has nothing to remove, so the method returns before any
        // analytics or basket change.
        if (food!!.uniqueParameters.isEmpty()) {
            return
        }

        FoodItemEvents.removeFoodItemInMenu()
        UniqueParametersManager.decParameter(food)
        basket.addFoodItem(food)
        onBasketChange()
    }

    private fun onBasketChange() {
        categoriesMenuAdapter!!.notifyDataSetChanged()

        // The footer is updated only in main-menu mode.
        if (!isSubFragment) {
            updateFooter(basket)
        }
    }

    private fun showingParametersDialog(child: Food?) {
        val dialog = ChooseFoodParametersDialog(activity!!, child!!.parameters!!)
        // The removal and both refreshes run while child still holds its previous
        // chosenParameters. The new index is stored last.
        dialog.listener = { index ->
            FoodItemEvents.changeFoodParameters()
            basket.removeItem(child)
            updateData(basket)
            onBasketChange()
            child.chosenParameters = index
        }
        dialog.show()
    }

    private fun showingModifiers(food: Food) {
        ModifiersActivity.startActivity(this, food, REQUEST_CODE_MODIFIERS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result for this request code, whatever resultCode is, re-syncs the categories with
        // the basket.
        if (requestCode == REQUEST_CODE_MODIFIERS) {
            updateData(basket)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun showMessage(resId: Int) =
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show()

    private var categories: ArrayList<CategoryFood>? = null

    private var countExpandedItems: Int = 0

    private fun checkVisibleHideAllItem() {
        // A missing menu item or adapter is logged to Crashlytics instead of throwing. For
        // example, after two expands and one collapse the count is 1 and the item stays visible; a
        // second collapse brings it to 0 and hides it.
        if (hideAllItem == null || categoriesMenuAdapter == null) {
            val throwable = IllegalStateException("checkVisibleHideAllItem hideAllItem == null || categoriesMenuAdapter == null")
            CrashlyticsManager.logThrowable(throwable)
        } else {
            hideAllItem!!.isVisible = countExpandedItems > 0
        }
    }

    private fun hideAllCategory() {
        if (hideAllItem == null || categoriesMenuAdapter == null) {
            val throwable = IllegalStateException("hideAllCategory hideAllItem == null || categoriesMenuAdapter == null")
            CrashlyticsManager.logThrowable(throwable)
        } else {
            // Collapses every category, then hides the item straight away rather than waiting for
            // collapse callbacks.
            categoriesMenuAdapter!!.collapseAllParents()
            hideAllItem!!.isVisible = false
            FoodItemEvents.collapseAllFoodItem()
        }
    }

    fun setParentCategory(categoryFood: CategoryFood) {
        // The sub-categories are copied into a new list, and a null subCategories throws at the
        // !!. This call also switches the fragment to sub-menu mode and sets the toolbar title.
        categories = ArrayList(categoryFood.subCategories!!)
        isSubFragment = true
        title = categoryFood.name
    }

    private var categoriesMenuAdapter: CategoriesMenuAdapter? = null

    fun setCategoryList(categories: List<CategoryFood>) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        this.categories = ArrayList(categories)
        isSubFragment = false
    }

    override fun updateData(basket: Basket) {
        super.updateData(basket)
        // Skipped until both the categories and the adapter exist, which means until onViewCreated
        // has built the adapter.
        if (categories != null && categoriesMenuAdapter != null) {
            savingInFoodManager.savingCategories(categories!!, basket.items)
            categoriesMenuAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps only one hide-all item in the menu. initHideAllItem then overwrites
        // the same field that initToolBar sets, so visibility changes go to whichever menu was
        // initialized last.
        menu.clear()
        inflater.inflate(R.menu.hide_all_category, menu)
        initHideAllItem(menu)
        checkVisibleHideAllItem()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_hide_all -> {
                hideAllCategory()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {

        /**
         * The !! throws if the class has no canonical name.
         */
        val TAG: String = CategoriesMenuFragment::class.java.canonicalName!!

        /**
         * The returned fragment shows no list until setCategoryList or setParentCategory is called
         * on it.
         */
        fun newInstance(): CategoriesMenuFragment {
            val fragment = CategoriesMenuFragment()
            return fragment
        }
    }
}
