/*
 * Contract for the main screen: the implementer receives a pager adapter with a page-selected
 * callback, builds the left drawer menu for a district with a change-location callback, reports
 * and closes drawer state, and switches between error and content views.
 */
package com.norneno.presentation.feature.main.view

import com.norneno.data.dto.leftmenu.LeftMenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.District
import com.norneno.presentation.base.view.IProgress
import com.norneno.presentation.feature.main.adapter.FragmentPagerAdapter

interface MainView : IProgress {
	fun initPager(pagerAdapter: FragmentPagerAdapter, select: (position: Int) -> Unit)

	fun initLeftMenu(district: District, changeLocations: () -> Unit)

	fun addLeftMenuItems(leftMenuItems: List<LeftMenuItem>)

	fun isEmptyLeftMenu(): Boolean

	fun setCurrentType(type: MenuTypeItem)

	fun isDrawerOpen(start: Int): Boolean

	fun closeDrawers()

	fun showErrorView()

	fun showContent()
}
