package com.norneno.presentation.feature.menu

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.Globals
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.locations.LocationSteps
import com.norneno.server.AppHost
import com.norneno.server.BackendServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Shared steps of the menu, modifiers and basket tests: a location saved as LocationActivity
// saves it, the main screen opened on a section, and taps on what the screen shows.

val app: Globals get() = RuntimeEnvironment.getApplication() as Globals

fun saveLocation(server: BackendServer, districtId: Int = 1011) =
    LocationSteps.saveLocation(server, districtId = districtId, userId = 1)

/**
 * MainActivity as MainActivity.startActivity starts it, once its content shows.
 */
fun openSection(type: MenuTypeItem): MainActivity {
    AppHost.bindSpiceService(app)
    return AppHost.open(Intent(app, MainActivity::class.java).putExtra("EXTRA_TYPE_ITEM", type)) as MainActivity
}

fun openNext(): Activity {
    val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("No activity started")
    return AppHost.open(intent)
}

fun dialogRoot(): View = ShadowDialog.getLatestDialog().window!!.decorView

val Activity.root: View get() = window.decorView

fun Activity.returnTo(caller: Activity, resultCode: Int = Activity.RESULT_OK) {
    shadowOf(caller).receiveResult(intent, resultCode, null)
    AppHost.idle()
}

fun rowTexts(root: View, text: String): List<String> = AppHost.visibleTexts(rowOf(root, text))

/**
 * From the main menu into the pizza sub-menu, with the given category expanded.
 */
fun openPizzas(main: MainActivity, category: String): Activity {
    tap(main.root, "Пицца")
    return openNext().also { tap(it.root, category) }
}

/**
 * Taps the shown view whose text is exactly the given one: its nearest clickable parent, or
 * its item of a list (as in a dialog of choices).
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

fun tapIn(root: View, rowText: String, buttonText: String) = tap(rowOf(root, rowText), buttonText)

fun rowOf(root: View, text: String): View {
    var view: View = findText(root, text) ?: throw AssertionError("No \"$text\" in ${AppHost.visibleTexts(root)}")
    while (view.parent !is RecyclerView) view = view.parent as View
    return view
}

fun shownView(root: View, id: Int): View = find(root) { it.id == id } ?: throw AssertionError("No shown view $id")

private fun findText(root: View, text: String): TextView? =
        find(root) { it is TextView && it.text?.toString()?.trim() == text } as TextView?

private fun find(view: View, match: (View) -> Boolean): View? {
    if (!view.isShown) return null
    if (match(view)) return view
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
    }
    return null
}
