package com.norneno.presentation.feature

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import com.norneno.data.db.DataBaseHelper
import com.norneno.data.db.dto.User
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.network.NetworkUtility
import com.norneno.domain.Basket
import com.norneno.domain.managers.menu.MapperModifiersInFood
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.menu.manager.UniqueParametersManager
import com.norneno.presentation.utils.SnackBarManagers
import com.norneno.presentation.feature.locations.LocationSteps
import com.norneno.server.AppHost
import com.norneno.server.BackendServer
import com.google.gson.reflect.TypeToken
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Shared steps: the location (Кимры, Центр) saved as the location screen and the registration leave
 * it, the main screen opened on a section, foods put into the app's basket.
 */
object OrderTestHost {

    private val app get() = RuntimeEnvironment.getApplication()

    fun saveLocation(server: BackendServer, user: User? = null) {
        AppHost.useBackend(server.url())
        LocationSteps.saveLocation(server)
        if (user != null) DataBaseHelper(app).getUserDao().saveUser(user)
        // A notice an earlier test left queued would hold back new ones.
        (SnackBarManagers::class.java.getDeclaredField("queue").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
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
     * Adds units of a menu food as the menu's + button and the modifiers screen do: one unit for
     * each list of modifier ids chosen for it.
     */
    fun addFood(basket: Basket, server: BackendServer, foodId: Int, parameterIndex: Int, vararg units: List<Int>) {
        val menu = branch(server).getAsJsonObject("menu")
        val food = gson.fromJson(menu.getAsJsonArray("items").first { it.asJsonObject["id"].asInt == foodId }, Food::class.java)
        val groups: List<CategoryModifiers> = gson.fromJson(menu["groups_modifiers"],
                object : TypeToken<List<CategoryModifiers>>() {}.type)
        MapperModifiersInFood().map(listOf(food), groups)
        food.chosenParameters = parameterIndex
        for (modifierIds in units) {
            food.chosenParameter.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }
                    .forEach { it.count = if (it.id in modifierIds) 1 else 0 }
            UniqueParametersManager.incParameter(food)
        }
        basket.addFoodItem(food)
    }

    private fun branch(server: BackendServer) = server.data().getAsJsonObject("branches").getAsJsonObject("101")

    private val gson = NetworkUtility.defaultGson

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

    /**
     * The notice on screen; it is then let run out, so that the next one can show.
     */
    fun notice(activity: Activity): String {
        AppHost.idle()
        val text = AppHost.visibleTexts(activity).last()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        return text
    }
}
