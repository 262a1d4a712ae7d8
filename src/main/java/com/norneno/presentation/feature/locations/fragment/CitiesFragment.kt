/*
 * Lists the cities handed in by the caller, lets the user narrow them with a search box, and
 * reports the chosen city through the listener. The caller fills allCities and listener before the
 * view exists. onViewCreated builds the adapter over curCities and applies any stored search.
 * Every query change then refills curCities from allCities and refreshes the list.
 */
package com.norneno.presentation.feature.locations.fragment

import android.os.Bundle
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import com.norneno.R
import com.norneno.analytics.eventprovider.LocationsEvents
import com.norneno.data.dto.locations.City
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.fragment.BaseLocationFragment
import com.norneno.presentation.feature.locations.adapter.CitiesAdapter

class CitiesFragment : BaseLocationFragment() {

    companion object {
        fun newInstance() = CitiesFragment()
    }

    private lateinit var adapter: CitiesAdapter

    /**
     * This is the full source list. curCities holds the filtered subset that is currently shown.
     */
    private var allCities = ArrayList<City>()
    private val curCities = ArrayList<City>()

    /**
     * This is read only when the adapter is created in onViewCreated, so a value assigned
     * afterwards never reaches the rows.
     */
    var listener: ((City) -> Unit)? = null

    private var searchItem: MenuItem? = null
    private var searchValue: String? = null

    fun setAllCities(allCities: ArrayList<City>) {
        this.allCities = allCities
    }

    override fun getTitleResId() = R.string.title_choose_city

    override fun injectDi(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty-state text is chosen once, from the unfiltered list. If there are no cities at
        // all, the text says so; otherwise the text blames the active filter.
        if (allCities.isEmpty()) {
            emptyLocationText.setText(R.string.error_empty_cities)
        } else {
            emptyLocationText.setText(R.string.error_filters_locations)
        }
        adapter = CitiesAdapter(curCities, listener)
        recyclerView.adapter = adapter
        // This re-applies the last search so a recreated view shows the same filtered rows. A null
        // search shows every city.
        sort(searchValue)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps items from earlier menus out of this fragment's menu.
        menu.clear()
        inflater.inflate(R.menu.search_locations, menu)
        searchItem = menu.findItem(R.id.action_search)
        // The menu resource must contain action_search with a SearchView action view, or this line
        // throws.
        val searchView = searchItem!!.actionView as SearchView
        searchView.setOnSearchClickListener {
            LocationsEvents.clickInSearchViewCity()
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                sort(newText)
                return true
            }

            // Filtering already happens on each keystroke, so a submit only reports the query as
            // handled.
            override fun onQueryTextSubmit(query: String) = true
        })
    }

    // Shows all cities, or only those whose name contains the search text (case-insensitive)
    private fun sort(search: String?) {
        searchValue = search
        curCities.clear()
        // An empty query such as "" shows all cities. With "ber", a city named "Berlin" matches
        // because case is ignored.
        if (searchValue.isNullOrEmpty()) {
            curCities.addAll(allCities)
        } else {
            curCities.addAll(allCities.filter { it.name.contains(searchValue!!, true) })
        }
        adapter.notifyDataSetChanged()
    }

    override fun getSearchView() = searchItem

}
