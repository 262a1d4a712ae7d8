/*
 * Shows the top-level menu categories as a list and hands a tapped category to listenerCategory.
 * The floating basket button logs an event and calls the inherited listener. Both menuFood and
 * listenerCategory must be assigned before onViewCreated, because the adapter is built only there
 * and only when categories exist. Setup ends by calling the base class's checkIsClosed.
 */
package com.norneno.presentation.feature.menu.fragment

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norneno.R
import com.norneno.analytics.eventprovider.BasketEvents
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.MenuFood
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.fragment.BaseMenuFragment
import com.norneno.presentation.feature.menu.adapter.ParentCategoriesMenuAdapter
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView

class ParentCategoriesMenuFragment : BaseMenuFragment() {

    companion object {
        fun newInstance(): ParentCategoriesMenuFragment =
            ParentCategoriesMenuFragment()
    }

    /**
     * Source of the categories list; if it or its categories are null, no adapter is attached.
     */
    var menuFood: MenuFood? = null
    /**
     * Passed straight to the adapter, so assigning it after the view is created has no effect on
     * the list.
     */
    var listenerCategory: ((CategoryFood) -> Unit)? = null


    override fun injectDi(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_categories_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val foodsRecyclerView = view.findViewById<NorneNoRecyclerView>(R.id.menu_recycler_view)
        foodsRecyclerView.layoutManager = LinearLayoutManager(activity)
        val fab = view.findViewById<FloatingActionButton>(R.id.fab_to_basket)
        fab.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.side_cart))
        fab.setOnClickListener {
            BasketEvents.goToBasketFromMainMenu()
            // The safe call means the tap only logs the event when no listener is set.
            listener?.invoke()
        }
        menuFood?.categories?.let {
            foodsRecyclerView.adapter = ParentCategoriesMenuAdapter(it, listenerCategory)
        }

        // Called last, after the list and button are set up.
        checkIsClosed()
    }
}
