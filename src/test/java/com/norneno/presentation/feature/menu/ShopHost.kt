package com.norneno.presentation.feature.menu

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView
import com.norneno.data.SharedPrefUtil
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.Country
import com.norneno.data.ws.network.NetworkUtility
import com.norneno.domain.Globals
import com.norneno.domain.utility.CostFormatUtility
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.server.AppHost
import com.norneno.server.BackendServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Shared steps of the menu, modifiers and basket tests: a saved location as LocationActivity
 * leaves it, the main screen opened on a section, and taps on what the screen shows.
 */
object ShopHost {

    val app: Globals get() = RuntimeEnvironment.getApplication() as Globals

    fun saveLocation(server: BackendServer, branchId: Int = 101, districtId: Int = 1011) {
        val countryJson = server.data().getAsJsonArray("countries").first { country ->
            country.asJsonObject.getAsJsonArray("cities").any { it.asJsonObject.get("id").asInt == branchId }
        }
        val country = NetworkUtility.defaultGson.fromJson(countryJson, Country::class.java)
        val city = country.cityList!!.first { it.id == branchId }
        SharedPrefUtil.saveCountryData(app, country)
        app.settingsDao.saveCountry(country)
        app.settingsDao.saveDistrict(city.districts!!.first { it.id == districtId })
        SharedPrefUtil.saveChainId(app, city.chainId)
        SharedPrefUtil.saveBranchId(app, branchId)
        SharedPrefUtil.saveDistrictId(app, districtId)
        SharedPrefUtil.saveUserId(app, 1)
        CostFormatUtility.resetFormat()
    }

    fun openSection(type: MenuTypeItem): MainActivity {
        AppHost.bindSpiceService(app)
        val intent = Intent(app, MainActivity::class.java).putExtra("EXTRA_TYPE_ITEM", type)
        return AppHost.open(intent) as MainActivity
    }

    /**
     * Opens the activity the given one started last and waits for its content.
     */
    fun openNext(): Activity {
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("No activity started")
        return AppHost.open(intent)
    }

    /**
     * Taps the shown view whose text is exactly the given one, or its nearest clickable parent.
     */
    fun tap(root: View, text: String) {
        var view: View? = findText(root, text) ?: throw AssertionError("No \"$text\" in ${AppHost.visibleTexts(root)}")
        while (view != null && !view.isClickable) {
            val list = view.parent as? AbsListView
            if (list != null) {
                list.performItemClick(view, list.getPositionForView(view), 0)
                AppHost.idle()
                return
            }
            view = view.parent as? View
        }
        view!!.performClick()
        AppHost.idle()
    }

    fun findText(view: View, text: String): TextView? {
        if (!view.isShown) return null
        if (view is TextView && view.text?.toString()?.trim() == text) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        }
        return null
    }

    fun dialogRoot(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * Taps the view showing buttonText in the list row that shows rowText.
     */
    fun tapIn(root: View, rowText: String, buttonText: String) = tap(rowOf(root, rowText), buttonText)

    /**
     * The row (direct child of a list) that shows the text.
     */
    fun rowOf(root: View, text: String): View {
        var view: View = findText(root, text) ?: throw AssertionError("No \"$text\" in ${AppHost.visibleTexts(root)}")
        while (view.parent !is android.support.v7.widget.RecyclerView) view = view.parent as View
        return view
    }
}
