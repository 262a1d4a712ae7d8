package com.norneno.presentation.base.view.expandablerecyclerview.model

/**
 * Wrapper class for expandable items in expanded form
 *
 * @param <P> Parent data type
 * @param <C> Child data type
 */
class ExpandableWrapper<P : IParent<out C>, C> {

    /**
     * Exactly one of parent and child is set: parent for parent wrappers, child for child
     * wrappers.
     */
    var parent: P? = null
        private set
    /**
     * @return associated Child object
     */
    var child: C? = null
        private set
    /**
     * @return true if instance represents a parent
     */
    var isParent: Boolean = false
        private set
    /**
     * @return true if parent is currently expanded
     */
    var isExpanded: Boolean = false

    /**
     * @return cached copy of parent's wrapped children
     */
    private lateinit var childWrappers: List<ExpandableWrapper<P, C>>

    /**
     * Constructs wrapper for parent initialized with collapsed state
     * @param parent Parent object to be wrapped
     */
    constructor(parent: P) {
        // A wrapper starts collapsed. Child wrappers are built once here, in childList order, so
        // later changes to childList are not reflected.
        this.parent = parent
        isParent = true
        isExpanded = false

        // Create and cache child wrappers
        childWrappers = parent.childList
                .map { child -> ExpandableWrapper<P, C>(child) }
                .toList()
    }

    /**
     * Constructs wrapper for child
     *
     * @param child Child object to be wrapped
     */
    private constructor(child: C) {
        this.child = child
        isParent = false
        isExpanded = false
    }

    /**
     * Creates wrapped list of child items for direct insertion into list hosted
     * by RecyclerView.Adapter
     *
     * @return List containing wrapped ExpandableWrapper<P, C> objects
     */
    val wrappedChildList: List<ExpandableWrapper<P, C>>
        get() {
            // Only the parent constructor sets childWrappers, so this check is needed to keep
            // child wrappers from reaching the uninitialized lateinit.
            check(isParent) { "Parent not wrapped" }
            return childWrappers
        }


    /**
     * Expansion state is ignored, so a parent equals its own wrapper whether expanded or not.
     * Child wrappers keep no parent, so equal children under different parents compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as ExpandableWrapper<*, *>
        return (parent == that.parent
                && child == that.child)
    }

    override fun hashCode(): Int {
        var result = if (parent != null) parent!!.hashCode() else 0
        result = 31 * result + if (child != null) child!!.hashCode() else 0
        return result
    }
}
