/*
 * Shows a searchable list of districts and reports the tapped one through listener. allDistricts
 * and listener are set from outside before the view exists. onViewCreated hands the working list
 * curDistricts to a DistrictsAdapter. Each change of the query text rebuilds curDistricts from
 * allDistricts and notifies the adapter. searchValue keeps the current query, so a recreated view
 * shows the same filtered rows.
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
import com.norneno.data.dto.locations.District
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.fragment.BaseLocationFragment
import com.norneno.presentation.feature.locations.adapter.DistrictsAdapter

class DistrictsFragment : BaseLocationFragment() {

    /**
     * Captured by the adapter in onViewCreated, so it must be set before then.
     */
    var listener: ((District) -> Unit)? = null

    private var searchValue: String? = null

    /**
     * Source list that filtering never changes; each search starts again from all of it.
     */
    var allDistricts = ArrayList<District>()
    /**
     * Shared with the adapter by reference, so it is cleared and refilled, never reassigned.
     */
    private val curDistricts = ArrayList<District>()
    private lateinit var adapter: DistrictsAdapter

    private var searchItem: MenuItem? = null

    override fun injectDi(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        curDistricts.addAll(allDistricts)
        adapter = DistrictsAdapter(curDistricts, listener)

        recyclerView.adapter = adapter

        sort(searchValue)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()

        inflater.inflate(R.menu.search_locations, menu)

        // Kept so getSearchView can hand it to the base class.
        searchItem = menu.findItem(R.id.action_search)

        (searchItem!!.actionView as SearchView).apply {
            setOnSearchClickListener { LocationsEvents.clickInSearchViewDistrict() }
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning true consumes the submit with no further action.
                override fun onQueryTextSubmit(query: String): Boolean = true

                override fun onQueryTextChange(newText: String): Boolean {
                    sort(newText)
                    return true
                }
            })
        }
    }

    /**
     * Rebuilds curDistricts from scratch, so a shorter query brings rows back. For example, "nor"
     * keeps "North" and "Norden" (any case), and clearing the text restores every district.
     */
    private fun sort(search: String?) {
        searchValue = search
        curDistricts.clear()

        if (searchValue == null || searchValue!!.isEmpty())
            curDistricts.addAll(allDistricts)
        else
            curDistricts.addAll(allDistricts.filter { it.name.contains(searchValue!!, true) })

        // A full refresh is used because any number of rows may have changed.
        adapter.notifyDataSetChanged()
    }

    override fun getTitleResId(): Int = R.string.title_choose_district

    override fun getSearchView(): MenuItem? = searchItem

    companion object {
        fun newInstance(): DistrictsFragment = DistrictsFragment()
    }

}
