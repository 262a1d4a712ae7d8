/*
 * Binds a left menu entry's icon and title, and recolours them when the row is activated.
 */
package com.norneno.presentation.feature.main.view

import android.content.Context
import android.support.annotation.AttrRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norneno.R
import com.norneno.data.dto.leftmenu.LeftMenuItem
import com.norneno.extension.bind
import com.norneno.extension.invisible
import com.norneno.extension.visible

/**
 * Left menu entry: icon and title. The activated entry is the page shown now and is highlighted.
 */
class LeftMenuItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconImageView: ImageView by bind(R.id.left_menu_item_icon)
    private val titleTextView: TextView by bind(R.id.left_menu_item_title)

    fun populate(item: LeftMenuItem) {
        // A titleResId of 0 clears the text, so a reused row shows no old title.
        if (item.titleResId != 0) titleTextView.setText(item.titleResId) else titleTextView.text = ""
        // A missing icon is cleared and made invisible, which keeps its space in the row.
        if (item.iconResId != 0) {
            iconImageView.setImageResource(item.iconResId)
            iconImageView.visible()
        } else {
            iconImageView.setImageDrawable(null)
            iconImageView.invisible()
        }
    }

    /**
     * Activated rows take main_color on both title and icon. Deactivated rows return to a black
     * title and an untinted icon.
     */
    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        val colorRes = if (activated) R.color.main_color else android.R.color.black
        titleTextView.setTextColor(ContextCompat.getColor(context, colorRes))
        if (activated) {
            iconImageView.setColorFilter(ContextCompat.getColor(context, R.color.main_color))
        } else {
            iconImageView.clearColorFilter()
        }
    }
}
