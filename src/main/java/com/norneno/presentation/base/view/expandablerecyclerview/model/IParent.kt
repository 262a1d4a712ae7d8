package com.norneno.presentation.base.view.expandablerecyclerview.model

/**
 * Represents a superclass for expandable parent items. Every parent must have
 * an associated class which represents the data for its children
 *
 * @param <C> Child data type
 */
interface IParent<C> {
    /**
     * Read once when a parent is wrapped. Children are wrapped in this order.
     */
    val childList: List<C>
}
