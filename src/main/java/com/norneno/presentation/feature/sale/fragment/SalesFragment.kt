/*
 * Shows the user's sales in a list, loading them through GetSalesCommand on norneNoController and
 * falling back to an empty view with a message. onViewCreated binds the views, and onStart then
 * either starts a load or redisplays the cached list, so view binding must come first. The load
 * callback switches between list mode and empty mode: a failed load shows error text without the
 * image, while an empty result shows a no-sales text with the image.
 */
package com.norneno.presentation.feature.sale.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norneno.R
import com.norneno.data.dto.Sale
import com.norneno.data.ws.response.SalesResponse
import com.norneno.domain.background.callback.ErrorLoadCallback
import com.norneno.domain.command.GetSalesCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.extension.gone
import com.norneno.extension.isNullOrEmpty
import com.norneno.extension.visible
import com.norneno.presentation.base.adapter.NorneNoLinearLayoutManager
import com.norneno.presentation.base.fragment.BaseMainFragment
import com.norneno.presentation.base.view.IProgress
import com.norneno.presentation.feature.sale.adapter.SalesAdapter
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView
import com.octo.android.robospice.persistence.exception.SpiceException

class SalesFragment : BaseMainFragment() {

    private lateinit var salesRecyclerView: NorneNoRecyclerView
    private lateinit var emptyView: View
    private lateinit var emptyTextView: TextView
    private lateinit var emptyImage: View
    private lateinit var progressView: IProgress
    /**
     * Holds the last successful result for as long as this fragment instance lives, so a later
     * onStart can reuse it instead of reloading.
     */
    private var sales: ArrayList<Sale>? = null

    override fun injectDi(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_sales, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        salesRecyclerView = view.findViewById(R.id.sales_recyclerView)
        salesRecyclerView.layoutManager = NorneNoLinearLayoutManager(activity)
        emptyView = view.findViewById(R.id.empty_view_sales)
        emptyTextView = view.findViewById(R.id.empty_text_sales)
        emptyImage = view.findViewById(R.id.empty_image_sales)
        // The cast throws ClassCastException if the view with this id does not implement
        // IProgress.
        progressView = view.findViewById<View>(R.id.progress_view) as IProgress
    }

    override fun onStart() {
        super.onStart()
        // A null list and an empty list both lead to a new load, so an empty result is fetched
        // again on every start.
        if (sales.isNullOrEmpty()) {
            loadSales()
        } else {
            // The !! depends on isNullOrEmpty returning false only for a non-null list.
            showSales(sales!!)
        }
    }

    private fun loadSales() {
        val command = GetSalesCommand(activity)
        val receiver = ErrorLoadCallback<SalesResponse>(activity)
        receiver.progress = progressView
        // Before each request the list is shown and the empty view hidden, which clears any empty
        // state left by a previous attempt.
        receiver.setOnPreExecute {
            salesRecyclerView.visible()
            emptyView.gone()
        }
        // Only SpiceException failures switch to the error text; any other error leaves the list
        // visible as set in pre-execute.
        receiver.setOnError { e ->
            if (e is SpiceException) {
                showEmptyTextView(R.string.error_loading_sales, false)
            }
        }
        receiver.setOnSuccess { processSales(it) }
        norneNoController.execute(command, receiver)
    }

    private fun processSales(answer: SalesResponse) {
        this.sales = answer.sales
        // This throws a NullPointerException if the response carries a null sales list.
        val sales = this.sales!!
        if (sales.isEmpty()) {
            // A successful but empty response shows the no-sales text with the image, unlike the
            // load-error case, which hides the image.
            showEmptyTextView(R.string.error_not_sales, true)
        } else {
            showSales(sales)
        }
    }

    private fun showSales(sales: ArrayList<Sale>) {
        // A new adapter is built and attached on each call, replacing any previous one.
        val adapter = SalesAdapter(sales)
        salesRecyclerView.adapter = adapter
    }

    /**
     * Hides the list, sets the image visibility from the flag, and then shows the empty container
     * with the given text.
     */
    private fun showEmptyTextView(stringResId: Int, isShowingImage: Boolean) {
        salesRecyclerView.gone()
        if (isShowingImage) {
            emptyImage.visible()
        } else {
            emptyImage.gone()
        }
        emptyTextView.setText(stringResId)
        emptyView.visible()
    }

    override fun getTitleResId(context: Context): Int {
        return R.string.title_sales
    }

    companion object {

        fun newInstance(): SalesFragment {
            return SalesFragment()
        }
    }
}
