package com.norneno.presentation.feature.sale.view

import android.view.View

private const val ANIMATION_DURATION = 300L

internal fun View.updateHeight(height: Int) {
    // Reassigning layoutParams, not just mutating them, makes the view request a new layout at the
    // new height.
    layoutParams = layoutParams.apply {
        this.height = height
    }
}
