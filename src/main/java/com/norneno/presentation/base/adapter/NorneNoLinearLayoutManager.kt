package com.norneno.presentation.base.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * Lists that page in new rows refresh their whole data set while rows may still be animating;
 * without predictive animations the layout never works from stale positions.
 */
class NorneNoLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
