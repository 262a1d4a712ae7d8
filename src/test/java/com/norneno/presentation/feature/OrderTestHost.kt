package com.norneno.presentation.feature

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import com.norneno.data.SharedPrefUtil
import com.norneno.data.db.DataBaseHelper
import com.norneno.data.db.dto.User
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.Country
import com.norneno.data.ws.network.NetworkUtility
import com.norneno.domain.Basket
import com.norneno.domain.managers.menu.MapperModifiersInFood
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.menu.manager.UniqueParametersManager
import com.norneno.server.AppHost
import com.norneno.server.BackendServer
import com.google.gson.reflect.TypeToken
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * Shared steps of the order tests: the location Кимры / Центр saved as the location screen and the
 * registration leave it, the main screen opened on a section, foods put into the app's basket.
 */
object OrderTestHost {

    const val DISTRICT = 1011
    const val USER_ID = 7

    private val app get() = RuntimeEnvironment.getApplication()

    fun saveLocation(server: BackendServer, user: User? = null) {
        AppHost.useBackend(server.url())
        val country = NetworkUtility.defaultGson.fromJson(server.data().getAsJsonArray("countries")[0], Country::class.java)
        val city = country.cityList!!.first { it.id == 101 }
        val db = DataBaseHelper(app)
        SharedPrefUtil.saveCountryData(app, country)
        db.getSettingsDao().saveCountry(country)
        SharedPrefUtil.saveChainId(app, city.chainId)
        SharedPrefUtil.saveBranchId(app, city.id)
        db.getSettingsDao().saveDistrict(city.districts!!.first { it.id == DISTRICT })
        SharedPrefUtil.saveDistrictId(app, DISTRICT)
        SharedPrefUtil.saveUserId(app, USER_ID)
        SharedPrefUtil.setNeedDialogSaveLocation(app)
        if (user != null) db.getUserDao().saveUser(user)
    }

    /**
     * The launcher asked for a section (as a shortcut does) hands over to the main screen, which
     * loads the menu and with it the regional settings.
     */
    fun openMain(type: MenuTypeItem): MainActivity {
        AppHost.bindSpiceService()
        return AppHost.open(AppHost.launcherIntent().putExtra(LocationActivity.EXTRA_TYPE_ITEM, type.name)) as MainActivity
    }

    /**
     * Adds units of a menu food as the menu's + button does, with the given modifiers chosen.
     */
    fun addFood(basket: Basket, server: BackendServer, foodId: Int, parameterIndex: Int, units: Int, vararg modifierIds: Int) {
        val menu = server.data().getAsJsonObject("branches").getAsJsonObject("101").getAsJsonObject("menu")
        val gson = NetworkUtility.defaultGson
        val food = gson.fromJson(menu.getAsJsonArray("items").first { it.asJsonObject["id"].asInt == foodId }, Food::class.java)
        val groups: List<CategoryModifiers> = gson.fromJson(menu["groups_modifiers"],
                object : TypeToken<List<CategoryModifiers>>() {}.type)
        MapperModifiersInFood().map(listOf(food), groups)
        food.chosenParameters = parameterIndex
        food.chosenParameter.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }
                .forEach { if (it.id in modifierIds) it.count = 1 }
        repeat(units) { UniqueParametersManager.incParameter(food) }
        basket.addFoodItem(food)
    }

    fun <T : View> views(root: View, type: Class<T>): List<T> {
        val found = ArrayList<T>()
        if (type.isInstance(root)) found.add(type.cast(root))
        if (root is ViewGroup) for (i in 0 until root.childCount) found.addAll(views(root.getChildAt(i), type))
        return found
    }

    fun waitFor(condition: () -> Boolean) = AppHost.waitFor(20_000, condition)

    /**
     * Taps the positive button of the dialog on screen.
     */
    fun confirmDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
    }

    fun texts(activity: Activity) = AppHost.visibleTexts(activity)
}
