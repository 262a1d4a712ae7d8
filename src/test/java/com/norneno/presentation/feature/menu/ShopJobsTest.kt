package com.norneno.presentation.feature.menu

import com.norneno.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.server.AppHost
import com.norneno.server.BackendServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.support.v7.widget.Toolbar
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class ShopJobsTest {

    @Test
    fun menu() {
        println("CLOCK " + Calendar.getInstance().time + " " + System.currentTimeMillis())
        ShopHost.saveLocation(server)
        val main = ShopHost.openSection(MenuTypeItem.MENU)
        assertEquals(listOf("Меню", "Минимальная сумма заказа: 500 ₽", "Время доставки: 45 мин",
                "Стоимость доставки: 100 ₽", "Бесплатная доставка от 1500 ₽", "Пицца", "Роллы", "Напитки"),
                AppHost.visibleTexts(main))
        ShopHost.tap(main.window.decorView, "Пицца")
        val sub = ShopHost.openNext()
        assertEquals(listOf("Пицца", "Классические", "Фирменные"), AppHost.visibleTexts(sub))
        ShopHost.tap(sub.window.decorView, "Классические")
        println("SUB2: " + AppHost.visibleTexts(sub))
        sub.findViewById<Toolbar>(R.id.categories_menu_toolbar).menu.performIdentifierAction(R.id.action_hide_all, 0)
        AppHost.idle()
        println("SUB3: " + AppHost.visibleTexts(sub))
        main.finish()
        val again = ShopHost.openSection(MenuTypeItem.MENU)
        println("AGAIN: " + AppHost.visibleTexts(again))
        println(server.requests())
        assertTrue(true)
    }

    @Test
    fun addToBasket() {
        ShopHost.saveLocation(server)
        val main = ShopHost.openSection(MenuTypeItem.MENU)
        ShopHost.tap(main.window.decorView, "Пицца")
        val sub = ShopHost.openNext()
        val subRoot = sub.window.decorView
        ShopHost.tap(subRoot, "Классические")
        ShopHost.tapIn(subRoot, "Пепперони, моцарелла, томатный соус", "25 см")
        println("DIALOG: " + AppHost.dialogTexts())
        ShopHost.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView, "30 см")
        println("SUB: " + AppHost.visibleTexts(subRoot))
        ShopHost.tapIn(subRoot, "Пепперони, моцарелла, томатный соус", "+")
        val mods = ShopHost.openNext()
        println("MODS: " + AppHost.visibleTexts(mods))
        ShopHost.tap(mods.window.decorView, "Сырный")
        ShopHost.tap(mods.window.decorView, "Чесночный")
        ShopHost.tapIn(mods.window.decorView, "Бекон", "+")
        ShopHost.tapIn(mods.window.decorView, "Бекон", "+")
        println("MODS2: " + AppHost.visibleTexts(mods))
        ShopHost.tap(mods.window.decorView, "Готово")
        println("finishing " + mods.isFinishing + " basket " + main.basket.items.map { it.food.name + " " + it.count })
    }

    companion object {
        lateinit var server: BackendServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = BackendServer.start(0)
            AppHost.useBackend(server.url())
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}
