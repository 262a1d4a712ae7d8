/*
 * Turns a fragment's lifecycle start or stop into a screen analytics call. It maps the fragment's
 * class to a fixed screen name, writes an onStart or onStop line to the crash log, and passes the
 * name with the fragment's activity to the shared AnalyticsTracker. Only the fragment types listed
 * in getScreenName are accepted; any other makes both methods throw.
 */
package com.norneno.analytics

import com.norneno.domain.managers.CrashlyticsManager
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.feature.about.fragment.AboutFragment
import com.norneno.presentation.feature.basket.fragment.BasketFragment
import com.norneno.presentation.feature.chat.ChatMainFragment
import com.norneno.presentation.feature.feedback.fragment.FeedBackListFragment
import com.norneno.presentation.feature.feedback.fragment.SendFeedBackFragment
import com.norneno.presentation.feature.history.fragment.HistoryListFragment
import com.norneno.presentation.feature.history.fragment.HistoryOrderDetailsFragment
import com.norneno.presentation.feature.locations.fragment.CitiesFragment
import com.norneno.presentation.feature.locations.fragment.CountriesFragment
import com.norneno.presentation.feature.locations.fragment.DistrictsFragment
import com.norneno.presentation.feature.menu.fragment.CategoriesMenuFragment
import com.norneno.presentation.feature.menu.fragment.FoodMenuFragment
import com.norneno.presentation.feature.menu.fragment.ParentCategoriesMenuFragment
import com.norneno.presentation.feature.notification.fragment.NotificationListFragment
import com.norneno.presentation.feature.personalinfo.fragment.PersonalInfoFragment
import com.norneno.presentation.feature.sale.fragment.SalesFragment

object GeneralAnalytics {

    /**
     * The name is resolved first, so an unlisted fragment throws before anything is logged or
     * tracked.
     */
    fun trackStartScreen(fragment: BaseFragment) {
        val screenName = getScreenName(fragment)
        // This is logged before the trackers are called, so the crash log keeps the screen even if
        // a tracker throws.
        CrashlyticsManager.logMessage("onStart = $screenName")
        AnalyticsTracker.instanceTracker.trackStartScreen(screenName, fragment.activity)
    }

    fun trackStopScreen(fragment: BaseFragment) {
        val screenName = getScreenName(fragment)
        CrashlyticsManager.logMessage("onStop = $screenName")
        AnalyticsTracker.instanceTracker.trackStopScreen(screenName, fragment.activity)
    }

    /**
     * Branches are tested top to bottom and the first matching is-check wins, so if one listed
     * class extends another, the subclass must come first to get its own name. For example, a
     * BasketFragment yields "Basket", while a BaseFragment subclass missing here throws
     * IllegalArgumentException, which trackStartScreen and trackStopScreen do not catch.
     */
    private fun getScreenName(fragment: BaseFragment): String = when (fragment) {
        is AboutFragment -> "About"
        is BasketFragment -> "Basket"
        is CountriesFragment -> "ChooseCountry"
        is CitiesFragment -> "ChooseCity"
        is DistrictsFragment -> "ChooseDistrict"
        is PersonalInfoFragment -> "PersonalInfo"
        is SalesFragment -> "Sales"
        is CategoriesMenuFragment -> "CategoriesMenu"
        is ParentCategoriesMenuFragment -> "ParentCategoriesMenu"
        is FoodMenuFragment -> "FoodMenu"
        is HistoryListFragment -> "HistoryOrder"
        is HistoryOrderDetailsFragment -> "HistoryOrderDetails"
        is FeedBackListFragment -> "FeedBack"
        is SendFeedBackFragment -> "SendFeedBack"
        is NotificationListFragment -> "Notifications"
        is ChatMainFragment -> "Support Chat"
        else -> throw IllegalArgumentException("Not support this fragment in analytics!")
    }

}
