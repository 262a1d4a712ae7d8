/*
 * Pages through a fixed list of ready-made views. A page is added to the container when requested
 * and removed when dropped. The view itself serves as the page key, so isViewFromObject only
 * compares the two.
 */
package com.norneno.presentation.feature.modifiers.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

class PageModifierAdapter(private val views: List<View>) : PagerAdapter() {

    override fun getCount(): Int = views.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        // addView throws if the view still has a parent, so a page must have been removed before
        // it is added again.
        container.addView(view)
        return view

    }

    override fun destroyItem(container: ViewGroup, position: Int, itemObject: Any) {
        container.removeView(itemObject as View)
    }

    override fun isViewFromObject(view: View, itemObject: Any): Boolean = view == itemObject
}
