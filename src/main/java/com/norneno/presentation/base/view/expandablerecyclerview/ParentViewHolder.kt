package com.norneno.presentation.base.view.expandablerecyclerview

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A tap on the row expands or collapses it through the adapter. isExpanded already holds the new
 * state when onExpansionToggled runs.
 */
open class ParentViewHolder<P, C>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var isExpanded: Boolean = false
        internal set

    internal var onToggle: ((ParentViewHolder<P, C>) -> Unit)? = null

    init {
        itemView.setOnClickListener { onToggle?.invoke(this) }
    }

    open fun onExpansionToggled() {
    }
}
