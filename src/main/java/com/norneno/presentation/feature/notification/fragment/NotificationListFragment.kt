/*
 * Shows a paged list of notifications with pull-to-refresh, an empty or error panel and endless
 * scrolling. onViewCreated finds the views, sets up the swipe listener and wraps
 * NotificationAdapter in an EndlessAdapterWrapper. onStart then either starts the first load or
 * refills the adapter from the cached first page. loadFirstItems clears the adapter and requests a
 * page with no cursor, while loadMoreItems passes the id of the last shown notification; both use
 * visibleThreshold as the page size and run through norneNoController. The fragment is the
 * progress target of the first load only, and hideProgress also stops the swipe spinner.
 */
package com.norneno.presentation.feature.notification.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norneno.R
import com.norneno.analytics.eventprovider.NotificationEvents
import com.norneno.data.dto.Notification
import com.norneno.data.ws.response.NotificationResponse
import com.norneno.domain.background.callback.ErrorLoadCallback
import com.norneno.domain.command.GetNotificationsCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.extension.gone
import com.norneno.extension.isNotEmpty
import com.norneno.extension.isNullOrEmpty
import com.norneno.extension.visible
import com.norneno.presentation.base.adapter.NorneNoLinearLayoutManager
import com.norneno.presentation.base.fragment.BaseMainFragment
import com.norneno.presentation.base.view.IProgress
import com.norneno.presentation.base.view.LoadingItemView
import com.norneno.presentation.feature.notification.adapter.NotificationAdapter
import com.norneno.uikit.endlesslist.EndlessAdapterWrapper
import com.norneno.uikit.endlesslist.LoadingStatusHolder
import com.octo.android.robospice.persistence.exception.SpiceException

class NotificationListFragment : BaseMainFragment(), IProgress {

    companion object {
        fun newInstance() = NotificationListFragment()
    }

    /**
     * Invoked when the go-to-menu view is tapped; while null, the tap does nothing.
     */
    var listener: (() -> Unit)? = null

    private lateinit var adapter: EndlessAdapterWrapper<Notification, NotificationAdapter.ViewHolder>

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: View
    private lateinit var emptyText: TextView
    private lateinit var emptyImage: ImageView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var progressView: IProgress

    /**
     * Holds only the first page from the last non-empty first load, so onStart can refill a
     * freshly built adapter without a request; pages added by loadMoreItems are not kept here, so
     * a refill shows only that first page.
     */
    private var notifications: List<Notification>? = null

    override fun injectDi(appComponent: AppComponent) = appComponent.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first, because the refresh layout is used just below and inside the scroll
        // listener.
        findViews(view)
        val color = ResourcesCompat.getColor(resources, R.color.main_color, null)
        refreshLayout.setColorSchemeColors(color)
        val linearLayoutManager = NorneNoLinearLayoutManager(activity)
        recyclerView = view.findViewById<RecyclerView>(R.id.list_notification).apply {
            layoutManager = linearLayoutManager
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Swipe-to-refresh is enabled only when the first row is fully visible or the
                    // list has no items, so dragging down in the middle of the list scrolls
                    // instead of reloading.
                    refreshLayout.isEnabled = linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 ||
                            this@NotificationListFragment.adapter.itemCount == 0
                }
            })
        }
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                NotificationEvents.updateNotifications()
                loadFirstItems()
            }
        })

        val baseAdapter = NotificationAdapter()
        val inflater = LayoutInflater.from(activity)
        // Inflated against recyclerView for layout params but not attached; the cast requires the
        // layout's root view to be a LoadingItemView.
        val loadingItemView = inflater.inflate(R.layout.list_item_loading, recyclerView, false) as LoadingItemView
        val holder = LoadingStatusHolder(loadingItemView)
        adapter = EndlessAdapterWrapper(baseAdapter, recyclerView, holder)

        // The id of the item handed in here becomes the cursor for the next page request.
        adapter.setOnLoadMoreListener(object : EndlessAdapterWrapper.OnLoadMoreListener<Notification> {
            override fun onLoadMore(lastItem: Notification) {
                loadMoreItems(lastItem)
            }
        })
        recyclerView.adapter = adapter
        view.findViewById<View>(R.id.notification_go_to_menu).apply {
            setOnClickListener {
                listener?.invoke()
            }
        }
    }

    private fun findViews(view: View) {
        refreshLayout = view.findViewById(R.id.swipe_refresh_notification)
        emptyView = view.findViewById(R.id.empty_view_notification)
        emptyText = view.findViewById(R.id.empty_text_notification)
        emptyImage = view.findViewById(R.id.empty_image_notification)
        progressView = view.findViewById<View>(R.id.progress_view_notification) as IProgress
    }

    override fun onStart() {
        super.onStart()
        // A null or empty cache triggers a request; otherwise the cache fills the adapter only
        // when it is empty, so returning to a fragment whose list is still filled adds no
        // duplicates.
        if (notifications.isNullOrEmpty()) loadFirstItems()
        else if (adapter.isEmpty) {
            adapter.addFirstItems(notifications)
            emptyView.gone()
        }
    }

    private fun loadFirstItems() {
        // Auto-loading is switched off and the list emptied before the fresh request; nothing in
        // this method switches auto-loading back on.
        adapter.setAutoLoadingEnabled(false)
        adapter.clearAll()

        val limit = adapter.visibleThreshold
        // The null cursor marks a first-page request, unlike loadMoreItems, which passes an id;
        // with a threshold of 10, a page of 10 is asked for.
        val command = GetNotificationsCommand(activity, null, limit)

        val callback = ErrorLoadCallback<NotificationResponse>(activity).apply {
            progress = this@NotificationListFragment
            onPreExecute = {
                recyclerView.visible()
                emptyView.gone()
            }
            // Only a SpiceException hides the list and shows the error text without an image; any
            // other throwable changes nothing here.
            onError = { throwable ->
                if (throwable is SpiceException) {
                    refreshLayout.gone()
                    showEmptyView(R.string.error_loading_notifications, false)
                }
            }
            onSuccess = { result ->
                val notifications = result.notifications
                if (notifications.isNotEmpty()) {
                    refreshLayout.visible()
                    // The cache changes only on a non-empty result, so an empty reply leaves the
                    // previous cache in place.
                    this@NotificationListFragment.notifications = notifications
                    adapter.addFirstItems(notifications)
                } else {
                    refreshLayout.gone()
                    showEmptyView(R.string.notification_empty, true)
                }
            }
        }
        norneNoController.execute(command, callback)
    }

    private fun loadMoreItems(notification: Notification) {
        val limit = adapter.visibleThreshold
        val lastNotificationId = notification.id
        val command = GetNotificationsCommand(activity, lastNotificationId, limit)

        val callback = ErrorLoadCallback<NotificationResponse>(activity).apply {
            // No progress target is set for page loads; a SpiceException only passes an error
            // message to the wrapper through setLoadingError.
            onError = { throwable ->
                if (throwable is SpiceException) {
                    adapter.setLoadingError(this@NotificationListFragment.activity.getString(R.string.error_loading))
                }
            }
            // New items are appended through the wrapper but are not added to the notifications
            // cache.
            onSuccess = { result -> adapter.addOldItems(result.notifications) }
        }
        norneNoController.execute(command, callback)
    }

    /**
     * The image is shown for the empty-result case and hidden for the error case; the list is
     * hidden in both.
     */
    private fun showEmptyView(resId: Int, isShowingImage: Boolean) {
        recyclerView.gone()
        emptyText.setText(resId)
        if (isShowingImage) emptyImage.visible()
        else emptyImage.gone()
        emptyView.visible()
    }

    override fun showProgress() = progressView.showProgress()

    override fun hideProgress() {
        // A swipe starts loadFirstItems, whose callback reports progress to this fragment, so the
        // swipe spinner must be stopped here as well.
        if (refreshLayout.isRefreshing) refreshLayout.isRefreshing = false
        progressView.hideProgress()
    }

    override fun getTitleResId(context: Context): Int {
        return R.string.title_notifications
    }
}
