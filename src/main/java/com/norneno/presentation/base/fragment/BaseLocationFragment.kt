/*
 * Base for location-list fragments. It inflates the shared choose-location layout and sets up its
 * recycler list with a vertical linear layout, an empty-state view and a divider drawable. Each
 * time the options menu is prepared, it sets the activity title from the subclass's getTitleResId.
 */
package com.norneno.presentation.base.fragment

import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norneno.R
import com.norneno.uikit.recyclerlist.DividerItemDecoration
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView

abstract class BaseLocationFragment : BaseFragment() {

    /**
     * Both views are lateinit and assigned only in onViewCreated, so subclasses must not read them
     * before that callback.
     */
    protected lateinit var emptyLocationText: TextView
    protected lateinit var recyclerView: NorneNoRecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's options-menu callbacks are not called, including
        // onPrepareOptionsMenu below, which sets the title.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_choose_location, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyLocationText = view.findViewById(R.id.location_empty_text)
        recyclerView = view.findViewById(R.id.location_recycler_view)
        with(recyclerView) {
            layoutManager = LinearLayoutManager(activity)
            setEmptyView(view.findViewById(R.id.location_empty_filter))
            addItemDecoration(DividerItemDecoration(
                    ResourcesCompat.getDrawable(this@BaseLocationFragment.resources, R.drawable.line_divider_location, null)
            ))
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        activity.setTitle(getTitleResId())
    }

    abstract fun getSearchView(): MenuItem?
    protected abstract fun getTitleResId(): Int
}
