/*
 * Shows the user's order history as a paged, pull-to-refresh list with an empty or error state,
 * and opens order details on click. onViewCreated binds the views and wraps HistoryOrderAdapter in
 * EndlessAdapterWrapper. onStart and each refresh call loadFirstItems, which clears the wrapper
 * and requests the first page with no cursor. The wrapper's load-more callback requests later
 * pages keyed by the last order's id. Both requests run through norneNoController with an
 * ErrorLoadCallback, and the host is reached through listener to move on to the basket or the
 * menu.
 */
package com.norneno.presentation.feature.history.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norneno.R
import com.norneno.analytics.eventprovider.EmptyScreenEvents
import com.norneno.analytics.eventprovider.OrderEvents
import com.norneno.data.dto.history.Order
import com.norneno.data.ws.response.OrderHistoryResponse
import com.norneno.domain.background.callback.ErrorLoadCallback
import com.norneno.domain.command.GetOrderHistoryCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.extension.gone
import com.norneno.extension.visible
import com.norneno.presentation.base.adapter.NorneNoLinearLayoutManager
import com.norneno.presentation.base.fragment.BaseMainFragment
import com.norneno.presentation.base.view.IProgress
import com.norneno.presentation.base.view.LoadingItemView
import com.norneno.presentation.feature.history.activity.HistoryOrderDetailsActivity
import com.norneno.presentation.feature.history.adapter.HistoryOrderAdapter
import com.norneno.uikit.endlesslist.EndlessAdapterWrapper
import com.norneno.uikit.endlesslist.LoadingStatusHolder
import com.octo.android.robospice.persistence.exception.SpiceException

/**
 * Matched in onActivityResult to recognise the result of the details activity started by
 * goToDetails.
 */
private const val REQUEST_CODE_HISTORY_DETAILS_ORDER = 1

class HistoryListFragment : BaseMainFragment(), IProgress {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: View
    private lateinit var emptyTextView: TextView
    private lateinit var emptyImage: View
    private lateinit var emptyButton: View
    private lateinit var progressView: View

    /**
     * Assigned in onViewCreated, so onStart's call to loadFirstItems relies on the view being
     * created first.
     */
    private lateinit var adapterWrapper: EndlessAdapterWrapper<Order, HistoryOrderAdapter.OrderHolder>

    /**
     * Host navigation callback; while null, the empty-screen button and a successful details
     * result still run but navigate nowhere.
     */
    var listener: Listener? = null

    override fun injectDi(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        findViews(view)

        val color = ResourcesCompat.getColor(resources, R.color.main_color, null)
        swipeRefreshLayout.setColorSchemeColors(color)

        val linearLayoutManager = NorneNoLinearLayoutManager(activity)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // pull-to-refresh only when the list is scrolled to the top
                swipeRefreshLayout.isEnabled = linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0
            }
        })
        // A refresh drops the shown orders and reloads from the first page; loadFirstItems clears
        // the wrapper again, which does no harm.
        swipeRefreshLayout.setOnRefreshListener {
            OrderEvents.updateHistory()
            adapterWrapper.clearAll()
            loadFirstItems()
        }

        // Each order click opens its details for a result, which onActivityResult turns into
        // basket navigation.
        val adapter = HistoryOrderAdapter().apply {
            listener = { order ->
                goToDetails(order)
            }
        }
        val loadingView = LayoutInflater.from(activity)
                .inflate(R.layout.list_item_loading, recyclerView, false) as LoadingItemView
        val loadingStatusHolder = LoadingStatusHolder(loadingView)
        // The wrapper calls onLoadMoreListener when the list needs more rows, passing the last
        // loaded order, or null when it has none.
        adapterWrapper = EndlessAdapterWrapper(adapter, recyclerView, loadingStatusHolder).apply {
            onLoadMoreListener = object : EndlessAdapterWrapper.OnLoadMoreListener<Order> {
                override fun onLoadMore(lastItem: Order?) {
                    loadMoreItem(lastItem)
                }
            }
        }
        recyclerView.adapter = adapterWrapper

        emptyButton.setOnClickListener {
            EmptyScreenEvents.goToMenuFromHistory()
            listener?.onGoToMenu()
        }
    }

    private fun findViews(view: View) {
        swipeRefreshLayout = view.findViewById(R.id.history_swipe_refresh_layout)
        recyclerView = view.findViewById(R.id.history_order_list)
        emptyView = view.findViewById(R.id.empty_view_history)
        emptyTextView = view.findViewById(R.id.empty_text_history)
        emptyImage = view.findViewById(R.id.empty_image_history)
        emptyButton = view.findViewById(R.id.history_go_to_menu)
        progressView = view.findViewById(R.id.progress_view)
    }

    private fun goToDetails(order: Order) {
        HistoryOrderDetailsActivity.startActivityForResult(activity, order, REQUEST_CODE_HISTORY_DETAILS_ORDER)
    }

    override fun onStart() {
        super.onStart()

        loadFirstItems()
    }

    /**
     * The page size is the wrapper's visibleThreshold. With a threshold of 10, the first request
     * asks for 10 orders with a null cursor, meaning from the start.
     */
    private fun loadFirstItems() {
        adapterWrapper.clearAll()
        val limit = adapterWrapper.visibleThreshold
        val command = GetOrderHistoryCommand(activity, null, limit)
        val request =
            ErrorLoadCallback<OrderHistoryResponse>(activity).apply {
                // Only the first-page load drives the full-screen progress view and stops the
                // refresh spinner; later pages rely on the wrapper's loading row.
                progress = this@HistoryListFragment
                // The list is reshown before each load, because an earlier empty or error state
                // hid it.
                onPreExecute = {
                    recyclerView.visible()
                    emptyView.gone()
                }
                // Only SpiceException switches to the error text. Here the image and the menu
                // button stay hidden, since the history may not actually be empty.
                onError = {
                    when (it) {
                        is SpiceException -> showEmptyTextView(R.string.error_loading_history, false)
                    }
                }
                // A non-empty first page fills the list. An empty one hides the whole swipe layout
                // and shows the empty state with its go-to-menu button.
                onSuccess = {
                    if (it.orders!!.isNotEmpty()) {
                        swipeRefreshLayout.visible()
                        adapterWrapper.addFirstItems(it.orders)
                    } else {
                        swipeRefreshLayout.gone()
                        showEmptyTextView(R.string.history_order_empty, true)
                    }
                }
            }

        norneNoController.execute(command, request)
    }

    /**
     * Pages after the first use the last shown order's id as the cursor, with the same page size
     * as the first load.
     */
    private fun loadMoreItem(lastItem: Order?) {
        // no last item means there is nothing more to load
        if (lastItem == null) {
            // With no last item there is no cursor to page from, so the wrapper is told the list
            // is complete and stops asking.
            adapterWrapper.isLastItemLoaded = true
            return
        }

        val limit = adapterWrapper.visibleThreshold
        val command = GetOrderHistoryCommand(activity, lastItem.id, limit)
        val request = ErrorLoadCallback<OrderHistoryResponse>(activity).apply {
            // A failed page shows an error on the wrapper's loading row and leaves the loaded
            // orders in place.
            onError = {
                when (it) {
                    is SpiceException -> adapterWrapper.setLoadingError(activity.getString(R.string.error_loading))
                }
            }
            // New orders are appended below the orders already loaded.
            onSuccess = {
                adapterWrapper.addOldItems(it.orders)
            }
        }

        norneNoController.execute(command, request)
    }

    /**
     * Hides the list and shows the message. The image and the menu button appear only when
     * isShowingImage is true, which is the empty-history case.
     */
    private fun showEmptyTextView(@StringRes stringResId: Int, isShowingImage: Boolean) {
        recyclerView.gone()
        if (isShowingImage) {
            emptyImage.visible()
            emptyButton.visible()
        } else {
            emptyImage.gone()
            emptyButton.gone()
        }
        emptyTextView.setText(stringResId)
        emptyView.visible()
    }

    override fun showProgress() {
        progressView.visible()
    }

    override fun hideProgress() {
        // Ends a pull-to-refresh spinner when the reload it started finishes, whether it succeeded
        // or failed.
        if (swipeRefreshLayout.isRefreshing) {
            this.swipeRefreshLayout.isRefreshing = false
        }
        progressView.gone()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // RESULT_OK from the details screen sends the user to the basket; any other request or
        // result goes to the base class.
        if (requestCode == REQUEST_CODE_HISTORY_DETAILS_ORDER && resultCode == Activity.RESULT_OK) {
            listener?.onGoToBasket()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getTitleResId(context: Context) = R.string.title_order_history

    /**
     * Implemented by the host so this fragment can ask it to switch to the basket or the menu.
     */
    interface Listener {

        fun onGoToBasket()

        fun onGoToMenu()
    }

    companion object {
        fun newInstance() = HistoryListFragment()
    }
}
