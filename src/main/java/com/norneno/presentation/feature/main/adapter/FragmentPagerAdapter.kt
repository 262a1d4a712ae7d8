/*
 * Pages BaseMainFragment instances in a ViewPager through the framework FragmentManager, keeping
 * only the current page attached. instantiateItem finds a fragment by its position tag or asks
 * getItem for one, without adding it. setPrimaryItem replaces the container's content with the
 * chosen page inside a single pending transaction, and finishUpdate commits it. The tag
 * "android:switcher:<position>" lets the hosting activity find the same fragments again. The
 * adapter saves no state of its own.
 */
package com.norneno.presentation.feature.main.adapter

import android.annotation.SuppressLint
import android.app.Fragment
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.os.Parcelable
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

import com.norneno.presentation.base.fragment.BaseMainFragment

@Suppress("DEPRECATION")
abstract class FragmentPagerAdapter(private val fragmentManager: FragmentManager) : PagerAdapter() {

    private var currentTransaction: FragmentTransaction? = null
    private var currentPrimaryItem: BaseMainFragment? = null

    /**
     * An id is required because setPrimaryItem places the fragment with container.id.
     */
    override fun startUpdate(container: ViewGroup) {
        if (container.id == View.NO_ID) {
            throw IllegalStateException("ViewPager with adapter $this requires a view id")
        }
    }

    /**
     * The fragment is not added here. Unless it is already the primary page, it is hidden from the
     * options menu and marked as not visible to the user.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val name = makeFragmentName(position)
        val fragment: Fragment = fragmentManager.findFragmentByTag(name) ?: getItem(position)
        if (fragment !== currentPrimaryItem) {
            fragment.setMenuVisibility(false)
            fragment.userVisibleHint = false
        }
        return fragment
    }

    private fun makeFragmentName(id: Int) =
        "android:switcher:$id"

    // Only the primary page is ever in the container and setPrimaryItem's replace removes the
    // previous one, so a page leaving the pager's range is left alone to be shown again later.
    override fun destroyItem(container: ViewGroup, position: Int, objectFragment: Any) {}

    /**
     * The pager calls this on every update, even for an unchanged page, so the replace runs each
     * time. Menu visibility and the visibility hint switch only when the page really changes.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, objectFragment: Any) {
        currentTransaction = getCurrentTransaction()

        val fragment = objectFragment as BaseMainFragment
        val name = makeFragmentName(position)
        currentTransaction!!.replace(container.id, fragment, name)

        if (fragment !== currentPrimaryItem) {
            currentPrimaryItem?.setMenuVisibility(false)
            currentPrimaryItem?.userVisibleHint = false

            fragment.setMenuVisibility(true)
            fragment.userVisibleHint = true
            currentPrimaryItem = fragment
        }
    }

    // Reuses the pending transaction or opens a new one
    @SuppressLint("CommitTransaction")
    private fun getCurrentTransaction(): FragmentTransaction =
        currentTransaction ?: fragmentManager.beginTransaction()

    /**
     * commitAllowingStateLoss lets a page change after the state has been saved go through without
     * an exception. Clearing the field makes the next update start a fresh transaction.
     */
    override fun finishUpdate(container: ViewGroup) {
        currentTransaction?.commitAllowingStateLoss()
        currentTransaction = null
    }

    /**
     * Only a fragment that has been added has a view, so this holds just for the page that
     * setPrimaryItem put in place.
     */
    override fun isViewFromObject(view: View, objectFragment: Any): Boolean {
        return (objectFragment as Fragment).view === view
    }

    /**
     * Returning null here and ignoring the state in restoreState leaves recovery after recreation
     * to the tag lookup in instantiateItem.
     */
    override fun saveState(): Parcelable? {
        return null
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

    /**
     * Called only for a position whose tag matches no fragment in the FragmentManager.
     */
    abstract fun getItem(position: Int): BaseMainFragment
}
