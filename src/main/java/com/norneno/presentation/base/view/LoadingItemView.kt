/*
 * Shows a paged list footer's progress or error message, never both: each method hides the other
 * view before showing its own.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.norneno.R
import com.norneno.extension.bind
import com.norneno.extension.gone
import com.norneno.extension.visible

/**
 * Root of list_item_loading: the footer of a paged list, showing either a progress or an error.
 */
class LoadingItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val progressBar: View by bind(R.id.loading_item_progress)
    private val errorTextView: TextView by bind(R.id.loading_item_error)

    fun showLoading() {
        // Hiding the error first keeps an earlier failure message from staying beside the
        // progress.
        errorTextView.gone()
        progressBar.visible()
    }

    fun showError(message: String) {
        progressBar.gone()
        // The text is set before the view is shown, so an old message never flashes.
        errorTextView.text = message
        errorTextView.visible()
    }
}
