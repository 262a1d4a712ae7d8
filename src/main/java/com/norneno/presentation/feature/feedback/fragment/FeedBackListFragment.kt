/*
 * Shows a paged list of feedback entries with pull-to-refresh, endless scrolling, an empty or
 * error state, and two buttons that open the send-feedback screen. onViewCreated finds the views
 * and wraps FeedBackAdapter in an EndlessAdapterWrapper, whose load-more callback calls
 * loadMoreItems. onStart either requests the first page or refills the adapter from the cached
 * feedback list. Both loaders build a GetFeedBacksCommand sized by the wrapper's visibleThreshold
 * and run it through norneNoController with an ErrorLoadCallback. The fragment acts as the first
 * page's own IProgress, and the lateinit views and adapterWrapper must be set in onViewCreated
 * before onStart uses them.
 */
package com.norneno.presentation.feature.feedback.fragment

import android.content.Context
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norneno.R
import com.norneno.analytics.eventprovider.FeedBackEvents
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.data.ws.response.FeedBackResponse
import com.norneno.domain.background.callback.ErrorLoadCallback
import com.norneno.domain.command.GetFeedBacksCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.extension.gone
import com.norneno.extension.isEmpty
import com.norneno.extension.isNotEmpty
import com.norneno.extension.isNullOrEmpty
import com.norneno.extension.visible
import com.norneno.presentation.base.adapter.NorneNoLinearLayoutManager
import com.norneno.presentation.base.fragment.BaseMainFragment
import com.norneno.presentation.base.view.IProgress
import com.norneno.presentation.base.view.LoadingItemView
import com.norneno.presentation.feature.feedback.activity.SendFeedBackActivity
import com.norneno.presentation.feature.feedback.adapter.FeedBackAdapter
import com.norneno.uikit.endlesslist.EndlessAdapterWrapper
import com.norneno.uikit.endlesslist.LoadingStatusHolder
import com.octo.android.robospice.persistence.exception.SpiceException

class FeedBackListFragment : BaseMainFragment(), IProgress {

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var fab: FloatingActionButton
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: View
    private lateinit var emptyText: TextView
    private lateinit var emptyImage: ImageView
    private lateinit var progressView: IProgress

    private lateinit var adapterWrapper: EndlessAdapterWrapper<FeedBack, FeedBackAdapter.ViewHolder>

    /**
     * Last first-page result. It lives on the fragment rather than on the view, so onStart can
     * refill a freshly built adapter without a new request.
     */
    private var feedback: List<FeedBack>? = null

    companion object {

        fun newInstance(): FeedBackListFragment {
            return FeedBackListFragment()
        }
    }

    override fun getTitleResId(context: Context): Int = R.string.title_reviews

    override fun injectDi(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews(view)

        val colorAccent = ResourcesCompat.getColor(resources, R.color.main_color, null)
        refreshLayout.setColorSchemeColors(colorAccent)

        // Kept in a local so the scroll listener below can query the first completely visible
        // position.
        val layoutManager = NorneNoLinearLayoutManager(activity)

        fab.setOnClickListener {
            FeedBackEvents.clickWriteFeedback()
            SendFeedBackActivity.startActivity(activity)
        }

        recyclerView.layoutManager = layoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Pull-to-refresh only works at the top of the list or when the list is empty
                refreshLayout.isEnabled = layoutManager.findFirstCompletelyVisibleItemPosition() == 0 ||
                        adapterWrapper.itemCount == 0
            }
        })

        refreshLayout.setOnRefreshListener {
            FeedBackEvents.updateFeedBacks()
            loadFirstItems()
        }

        // The footer row is inflated against recyclerView but not attached to it. The cast fails
        // if the layout's root view is not a LoadingItemView.
        val loadingHolder = LoadingStatusHolder(
                LayoutInflater.from(activity).inflate(R.layout.list_item_loading, recyclerView, false) as LoadingItemView)
        adapterWrapper = EndlessAdapterWrapper(FeedBackAdapter(), recyclerView, loadingHolder)
        // The wrapper passes in the last loaded item, whose id becomes the paging cursor in
        // loadMoreItems.
        adapterWrapper.setOnLoadMoreListener(object : EndlessAdapterWrapper.OnLoadMoreListener<FeedBack> {
            override fun onLoadMore(lastItem: FeedBack) = loadMoreItems(lastItem)
        })
        recyclerView.adapter = adapterWrapper

        // A second way into SendFeedBackActivity; unlike the fab, it sends no analytics event.
        view.findViewById<View>(R.id.feedback_go_to_send_feedback).setOnClickListener {
            SendFeedBackActivity.startActivity(activity)
        }
    }

    private fun findViews(view: View) {
        refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_feedback)
        fab = view.findViewById<FloatingActionButton>(R.id.fab_to_send_feedback)
        recyclerView = view.findViewById<RecyclerView>(R.id.list_feedback)
        emptyView = view.findViewById(R.id.empty_view_feedback)
        emptyText = view.findViewById<TextView>(R.id.empty_text_feedback)
        emptyImage = view.findViewById<ImageView>(R.id.empty_image_feedback)
        progressView = view.findViewById<View>(R.id.progress_view_feedback) as IProgress
    }

    override fun onStart() {
        super.onStart()

        // A null or empty cache triggers a request. Otherwise rows are added only when the adapter
        // is empty, so restarting with the old view still filled does not duplicate entries.
        if (feedback.isNullOrEmpty()) {
            loadFirstItems()
        } else {
            if (adapterWrapper.isEmpty()) {
                emptyView.gone()
                adapterWrapper.addFirstItems(feedback)
            }
        }
    }

    private fun loadFirstItems() {
        // Rows are cleared first, so a refresh replaces the list rather than appending to it.
        adapterWrapper.clearAll()
        adapterWrapper.setAutoLoadingEnabled(false)

        // Page size is visibleThreshold, and a null cursor asks for the first page.
        val command = GetFeedBacksCommand(
                activity,
                adapterWrapper.visibleThreshold,
                null
        )
        val receiver = ErrorLoadCallback<FeedBackResponse>(activity)
                .apply {
                    // Routes the request's progress to this fragment, so the first page uses
                    // progressView and hideProgress also stops the swipe spinner.
                    setProgress(this@FeedBackListFragment)

                    // The fab stays hidden until a non-empty page arrives.
                    setOnPreExecute {
                        recyclerView.visible()
                        fab.gone()
                        emptyView.gone()
                    }

                    // Only SpiceException failures switch to the error screen. Other errors leave
                    // the pre-execute state, with the list shown and the fab hidden. The cache is
                    // not touched here, so a null cache makes the next onStart retry.
                    setOnError {
                        if(it is SpiceException){
                            refreshLayout.gone()
                            showEmptyViewFeedBack(R.string.error_loading_feedback, false)
                        }
                    }

                    setOnSuccess {
                        // An empty result empties the cache, so it is requested again on the next
                        // onStart.
                        feedback = it.feedBacks
                        if(it.feedBacks.isNotEmpty()) {
                            refreshLayout.visible()
                            fab.visible()
                            adapterWrapper.addFirstItems(it.feedBacks)
                        } else {
                            refreshLayout.gone()
                            showEmptyViewFeedBack(R.string.feedback_empty, true)
                        }
                    }
                }

        norneNoController.execute(command, receiver)
    }

    private fun loadMoreItems(feedBack: FeedBack) {
        // The id of the last shown item marks where the next page starts, and the page size again
        // comes from visibleThreshold.
        val command = GetFeedBacksCommand(
                activity,
                adapterWrapper.visibleThreshold,
                feedBack.id
        )
        val receiver = ErrorLoadCallback<FeedBackResponse>(activity).apply {
            // A failed page is reported on the footer row instead of replacing the list.
            setOnError {
                if (it is SpiceException) {
                    adapterWrapper.setLoadingError(activity.getString(R.string.error_loading))
                }
            }
            setOnSuccess {
                // Appends the page below the items already shown.
                adapterWrapper.addOldItems(it.feedBacks)
            }
        }

        norneNoController.execute(command, receiver)
    }

    /**
     * Hides the list and fab, then shows the message. The image appears only when isNeedImage is
     * true, which is the empty-result case, and not on load errors.
     */
    private fun showEmptyViewFeedBack(@StringRes textId: Int, isNeedImage: Boolean) {
        recyclerView.gone()
        fab.gone()
        emptyText.setText(textId)
        if(isNeedImage) emptyImage.visible() else emptyImage.gone()
        emptyView.visible()
    }

    override fun showProgress() = progressView.showProgress()

    override fun hideProgress() {
        // Stops the pull-to-refresh spinner when a refresh started this load, so it does not keep
        // spinning after the request ends.
        if (refreshLayout.isRefreshing) refreshLayout.isRefreshing = false
        progressView.hideProgress()
    }
}
