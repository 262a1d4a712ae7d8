/*
 * Shows or hides the section title of a left menu header item.
 */
package com.norneno.presentation.feature.main.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.norneno.R
import com.norneno.data.dto.leftmenu.LeftMenuItem
import com.norneno.extension.bind
import com.norneno.extension.gone
import com.norneno.extension.visible

/**
 * Section header of the left menu: a divider and the section title, if the item has one.
 */
class LeftMenuHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleTextView: TextView by bind(R.id.left_menu_header_title)

    fun populate(item: LeftMenuItem) {
        // A titleResId of 0 means the section has no title; only the divider stays.
        if (item.titleResId != 0) {
            titleTextView.setText(item.titleResId)
            titleTextView.visible()
        } else {
            titleTextView.gone()
        }
    }
}
