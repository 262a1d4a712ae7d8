package com.norneno.uikit.endlesslist

import android.support.v7.widget.RecyclerView
import com.norneno.presentation.base.view.LoadingItemView

/**
 * Footer row of EndlessAdapterWrapper: a progress while the next page loads, or the error text.
 */
class LoadingStatusHolder(private val loadingView: LoadingItemView) : RecyclerView.ViewHolder(loadingView) {

    fun showLoading() = loadingView.showLoading()

    fun showError(message: String) = loadingView.showError(message)
}
