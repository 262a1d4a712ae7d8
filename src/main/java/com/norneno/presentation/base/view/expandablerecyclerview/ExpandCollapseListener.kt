package com.norneno.presentation.base.view.expandablerecyclerview

/**
 * position is the index of the parent in the adapter's parent list.
 */
interface ExpandCollapseListener {
    fun onExpanded(position: Int)
    fun onCollapsed(position: Int)
}
