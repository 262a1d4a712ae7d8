package com.norneno.presentation.feature.menu

import android.app.Activity
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.server.AppHost
import com.norneno.server.AppHost.visibleTexts
import com.norneno.server.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class ScratchTest {
    @Test
    fun basketPlusWithRequired() {
        val server = BackendServer.start(0)
        AppHost.useBackend(server.url())
        ShopHost.saveLocation(server)
        val main = ShopHost.openSection(MenuTypeItem.MENU)
        ShopHost.tap(main.window.decorView, "Пицца")
        val sub = ShopHost.openNext()
        ShopHost.tap(sub.window.decorView, "Классические")
        ShopHost.tapIn(sub.window.decorView, "Томатный соус, моцарелла, базилик", "+")
        val mods = ShopHost.openNext()
        println("SAME " + (mods.intent.getSerializableExtra("EXTRA_FOOD") === sub.intent))
        ShopHost.tap(mods.window.decorView, "Сырный")
        ShopHost.tap(mods.window.decorView, "Готово")
        shadowOf(sub).receiveResult(mods.intent, Activity.RESULT_OK, null)
        sub.findViewById<android.view.View>(com.norneno.R.id.fab_to_basket).performClick()
        shadowOf(main).receiveResult(sub.intent, Activity.RESULT_OK, null)
        AppHost.waitForContent(main)
        println("B1: " + visibleTexts(main))
        ShopHost.tapIn(main.window.decorView, "Маргарита (25 см)", "+")
        val mods2 = ShopHost.openNext()
        println("M2: " + visibleTexts(mods2))
        ShopHost.tap(mods2.window.decorView, "Чесночный")
        // page 2 is current
        ShopHost.tap(mods2.window.decorView, "Готово")
        println("basket " + main.basket.items.map { it.food.name + " " + it.count })
        shadowOf(main).receiveResult(mods2.intent, Activity.RESULT_OK, null)
        AppHost.idle()
        println("B2: " + visibleTexts(main))
        server.stop()
    }
}
