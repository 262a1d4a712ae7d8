/*
 * Sale row whose description expands and collapses by animating its layout height. The open state
 * lives in each Sale's isShowDetail, so populate restores it on a recycled row without animation.
 * A tap flips that flag and animates from the current height to either the measured height or
 * zero. Only one animator is kept, and both populate and each tap cancel the running one before
 * going on.
 */
package com.norneno.presentation.feature.sale.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norneno.R
import com.norneno.analytics.eventprovider.SalesEvents
import com.norneno.data.dto.Sale
import com.norneno.extension.bind
import com.norneno.extension.gone
import com.norneno.extension.visible
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * Length in milliseconds of each expand or collapse.
 */
private const val ANIMATION_DURATION = 300L

internal fun View.updateHeight(height: Int) {
    // Reassigning layoutParams, not just mutating them, makes the view request a new layout at the
    // new height.
    layoutParams = layoutParams.apply {
        this.height = height
    }
}

/**
 * Sale row: image and title; a tap expands or collapses the description with a height animation.
 */
class SalesItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val imageView: ImageView by bind(R.id.sale_image)
    private val titleTextView: TextView by bind(R.id.sale_title)
    private val descriptionTextView: TextView by bind(R.id.sale_description)
    private var animator: ValueAnimator? = null
    private lateinit var sale: Sale

    override fun onFinishInflate() {
        super.onFinishInflate()
        setOnClickListener { toggleDetail() }
    }

    fun populate(sale: Sale) {
        this.sale = sale
        // The cancel comes before the new height is set. An animation left from the previous sale
        // therefore stops resizing this row, and the height set below wins.
        animator?.cancel()
        titleTextView.text = sale.title
        descriptionTextView.text = sale.description
        if (sale.imageUrl.isNullOrEmpty()) {
            imageView.gone()
        } else {
            imageView.visible()
            ImageLoader.getInstance().displayImage(sale.imageUrl, imageView)
        }
        // Collapsed means height 0 and expanded means WRAP_CONTENT.
        descriptionTextView.updateHeight(if (sale.isShowDetail) ViewGroup.LayoutParams.WRAP_CONTENT else 0)
    }

    private fun toggleDetail() {
        SalesEvents.clickSale()
        sale.isShowDetail = !sale.isShowDetail
        animator?.cancel()

        // Starting from the current height lets a second tap reverse midway. For example, at 40 px
        // of 120, the collapse runs from 40 to 0.
        val startHeight = descriptionTextView.height
        val endHeight = if (sale.isShowDetail) measureDescriptionHeight() else 0
        // Captured for the end listener, which also rechecks the flag. An expansion reversed by a
        // later tap then does not snap back to WRAP_CONTENT.
        val expand = sale.isShowDetail
        animator = ValueAnimator.ofInt(startHeight, endHeight).apply {
            duration = ANIMATION_DURATION
            addUpdateListener { descriptionTextView.updateHeight(it.animatedValue as Int) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The expanded text keeps wrapping its content, e.g. after a rotation.
                    if (expand && sale.isShowDetail) {
                        descriptionTextView.updateHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                }
            })
            start()
        }
    }

    private fun measureDescriptionHeight(): Int {
        // Measures at the row's inner width with unlimited height, so the result is the full text
        // height even while the view is 0 tall.
        val width = width - paddingLeft - paddingRight
        val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        descriptionTextView.measure(widthSpec, heightSpec)
        return descriptionTextView.measuredHeight
    }
}
