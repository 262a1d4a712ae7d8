/*
 * A title-and-value row for the history details. The title comes from a string resource and the
 * value is given as text, with a separator that can be hidden.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.norneno.R
import com.norneno.extension.bind
import com.norneno.extension.invisible

class HistoryDetailsInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleTextView: TextView by bind(R.id.history_details_info_title)
    private val valueTextView: TextView by bind(R.id.history_details_info_value)
    private val dividerView: View by bind(R.id.history_details_info_divider)


    /**
     * titleResId must be a string resource id, because setText(Int) resolves it as one. The value
     * is shown exactly as passed.
     */
    fun populate(titleResId: Int, value: String) {
        titleTextView.setText(titleResId)
        valueTextView.text = value
    }

    fun hideDivider() {
        dividerView.invisible()
    }

}
