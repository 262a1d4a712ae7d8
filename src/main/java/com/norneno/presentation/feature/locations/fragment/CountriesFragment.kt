/*
 * Shows a searchable list of countries and reports the tapped one through listener. The caller
 * fills allCountries and sets listener before the view is created. onViewCreated then wraps the
 * working list curCountries in a CountriesAdapter. Each change of the search text refills
 * curCountries in place from allCountries and tells the adapter to redraw. The last search text is
 * kept in searchValue, so it is applied again when the view is rebuilt.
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
import com.norneno.data.dto.locations.Country
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.fragment.BaseLocationFragment
import com.norneno.presentation.feature.locations.adapter.CountriesAdapter

class CountriesFragment : BaseLocationFragment() {

    /**
     * Read only once, when onViewCreated builds the adapter, so a value set later never reaches
     * the adapter.
     */
    var listener: ((Country) -> Unit)? = null

    private var searchValue: String? = null

    var allCountries = ArrayList<Country>()
    /**
     * This same list instance belongs to the adapter, so sort must refill it in place and never
     * replace it.
     */
    private val curCountries = ArrayList<Country>()
    private lateinit var adapter: CountriesAdapter

    private var searchItem: MenuItem? = null

    override fun injectDi(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        curCountries.addAll(allCountries)
        adapter = CountriesAdapter(curCountries, listener)

        recyclerView.adapter = adapter

        // Reapplies any stored search to the full list, so the adapter starts with the filtered
        // rows.
        sort(searchValue)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes any items already in the menu, so only the search item inflated below remains.
        menu.clear()

        inflater.inflate(R.menu.search_locations, menu)

        searchItem = menu.findItem(R.id.action_search)

        (searchItem!!.actionView as SearchView).apply {
            setOnSearchClickListener { LocationsEvents.clickInSearchViewCountry() }
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Submit does nothing extra, because filtering already happens on every text
                // change.
                override fun onQueryTextSubmit(query: String): Boolean = true

                override fun onQueryTextChange(newText: String): Boolean {
                    sort(newText)
                    return true
                }
            })
        }
    }

    /**
     * Filters without reordering. A null or empty search shows every country. Any other search
     * keeps names that contain it, ignoring case; for example "an" keeps "France" and "Japan".
     */
    private fun sort(search: String?) {
        searchValue = search
        curCountries.clear()

        if (searchValue == null || searchValue!!.isEmpty())
            curCountries.addAll(allCountries)
        else
            curCountries.addAll(allCountries.filter { it.name.contains(searchValue!!, true) })

        adapter.notifyDataSetChanged()
    }

    /**
     * Stays null until onCreateOptionsMenu has run.
     */
    override fun getSearchView(): MenuItem? = searchItem

    override fun getTitleResId(): Int = R.string.title_choose_country

    companion object {
        fun newInstance(): CountriesFragment = CountriesFragment()
    }

}
