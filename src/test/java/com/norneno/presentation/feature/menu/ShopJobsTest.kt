/*
 * Drives the menu and basket screens in Robolectric against a local backend whose data a test can
 * edit, checking the texts a user would read. Each test starts a fresh server, points the app at
 * it and saves a location. It then opens a section of the main screen and steps through the child
 * activities, returning each finished one by hand. The first test covers the menu header,
 * sub-categories, the cached menu and a closed branch. The second covers choosing a size and
 * modifiers per unit, and the third covers basket sums, the minimum order, pickup, checkout and
 * clearing.
 */
package com.norneno.presentation.feature.menu

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.Toolbar
import android.view.View
import com.google.gson.JsonParser
import com.norneno.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.menu.activity.CategoriesMenuActivity
import com.norneno.presentation.feature.menu.activity.FoodsMenuActivity
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import com.norneno.server.AppHost
import com.norneno.server.AppHost.visibleTexts
import com.norneno.server.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

/**
 * The menu, adding to the basket and the basket, each from the main screen against the backend
 * (branch 101 Кимры).
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class ShopJobsTest {

    /**
     * Started anew before each test and stopped after it, so edits made through updateData stay
     * within one test.
     */
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        // The app has to know the server's address before any screen opens, which is why this runs
        // in @Before.
        AppHost.useBackend(server.url())
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun menuShowsHeaderCategoriesAndFoodsThenCachedThenClosedShop() {
        // The location is saved before the main screen opens, because the header's minimum sum,
        // delivery time and delivery prices below depend on it.
        saveLocation(server)
        val main = openSection(MenuTypeItem.MENU)
        assertEquals(listOf("Меню", "Минимальная сумма заказа: 500 ₽", "Время доставки: 45 мин",
                "Стоимость доставки: 100 ₽", "Бесплатная доставка от 1500 ₽", "Пицца", "Роллы", "Напитки"),
                visibleTexts(main))

        tap(main.root, "Пицца")
        val sub = openNext()
        assertTrue(sub is CategoriesMenuActivity)
        assertEquals(listOf("Пицца", "Классические", "Фирменные"), visibleTexts(sub))
        tap(sub.root, "Классические")
        // A food row lists name, description, chosen size, the modifiers button, price and the add
        // button, in that order.
        assertEquals(listOf("Маргарита", "Томатный соус, моцарелла, базилик", "25 см", "Добавки", "390 ₽", "+"),
                rowTexts(sub.root, "Маргарита"))
        assertTrue(visibleTexts(sub).containsAll(listOf("Пепперони", "Острое", "450 ₽")))
        // Hiding all folds the opened sub-category back, so only the category and its two
        // sub-category names remain.
        sub.findViewById<Toolbar>(R.id.categories_menu_toolbar).menu.performIdentifierAction(R.id.action_hide_all, 0)
        AppHost.idle()
        assertEquals(listOf("Пицца", "Классические", "Фирменные"), visibleTexts(sub))

        // Opened again, the app sends the timestamp of its stored copy and shows that copy.
        main.finish()
        val again = openSection(MenuTypeItem.MENU)
        // The second menu request carries the timestamp of the stored copy, and the screen must
        // show the same texts as the first one.
        assertTrue(server.requests().last { it.contains("/api/menu") }.contains("timestamp="))
        assertEquals(visibleTexts(main), visibleTexts(again))

        // Open only the day after tomorrow (1 is Monday), pre-order allowed out of hours; the
        // lemonade (last item) gets a category without sub-categories.
        val dayAfterTomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1
        server.updateData { data ->
            val branch = data.getAsJsonObject("branches").getAsJsonObject("101")
            branch.add("work_time", JsonParser.parseString("""[{"day": $dayAfterTomorrow, "start": "10:00", "end": "20:00"}]"""))
            val menu = branch.getAsJsonObject("menu")
            menu.getAsJsonArray("categories").add(JsonParser.parseString("""{"id": 4, "name": "Лимонады"}"""))
            // The last item in the menu data is the lemonade, and moving it to category 4 makes
            // that category hold foods directly.
            menu.getAsJsonArray("items").last().asJsonObject.addProperty("category_id", 4)
        }
        again.finish()
        val closed = openSection(MenuTypeItem.MENU)
        // With today outside the schedule, opening the menu shows the pre-order notice rather than
        // refusing the menu.
        assertTrue(AppHost.dialogTexts().contains("Сейчас мы закрыты, но вы можете оформить предзаказ"))
        tap(closed.root, "Лимонады")
        val foods = openNext()
        // A category without sub-categories opens the food list instead of the sub-category
        // screen.
        assertTrue(foods is FoodsMenuActivity)
        assertEquals(listOf("Лимонады", "Лимонад", "Лимон, мята, газированная вода", "150 ₽", "+"), visibleTexts(foods))
    }

    @Test
    fun addToBasketWithParameterAndModifiersPerUnit() {
        saveLocation(server)
        val main = openSection(MenuTypeItem.MENU)
        val sub = openPizzas(main, "Классические")
        // The pepperoni row is found by this description text throughout the test.
        val pepperoni = "Пепперони, моцарелла, томатный соус"

        tapIn(sub.root, pepperoni, "25 см")
        // Tapping the size offers both sizes, and choosing 30 см raises the row's price from 450 ₽
        // to 590 ₽.
        assertEquals(listOf("25 см", "30 см"), AppHost.dialogTexts())
        tap(dialogRoot(), "30 см")
        assertTrue(rowTexts(sub.root, pepperoni).containsAll(listOf("30 см", "590 ₽")))

        // A required sauce (one of one), toppings without limit per kind.
        tapIn(sub.root, pepperoni, "+")
        val modifiers = openNext()
        assertTrue(modifiers is ModifiersActivity)
        assertTrue(visibleTexts(modifiers.root).containsAll(listOf("Пепперони №1", "Соус к пицце", "Добавки", "Готово")))
        tap(modifiers.root, "Сырный")
        // The sauce group takes one choice, so Чесночный replaces Сырный, and the basket then
        // holds only Чесночный plus Бекон counted 2 after two taps.
        tap(modifiers.root, "Чесночный")
        tapIn(modifiers.root, "Бекон", "+")
        tapIn(modifiers.root, "Бекон", "+")
        tap(modifiers.root, "Готово")
        // The page finishes itself on Готово, and only then is it returned to the sub-category
        // screen.
        assertTrue(modifiers.isFinishing)
        modifiers.returnTo(sub)
        val item = main.basket.items.single()
        // The basket names the food with its chosen size in brackets.
        assertEquals("Пепперони (30 см)", item.food.name)
        assertEquals(listOf(mapOf("Чесночный" to 1, "Бекон" to 2)), item.uniqueParameters.map { unit ->
            unit.categoryModifiers!!.flatMap { it.modifiers!! }.filter { it.count > 0 }.associate { it.name to it.count }
        })
        // The row shows three chosen modifiers (one sauce and two bacon) and one unit in the
        // basket.
        assertTrue(rowTexts(sub.root, pepperoni).containsAll(listOf("Выбраны добавки: 3", "1")))

        // A second unit gets its own page; leaving it by back without a sauce drops that unit.
        tapIn(sub.root, pepperoni, "+")
        val second = openNext()
        assertTrue(visibleTexts(second).contains("Пепперони №2"))
        // Going back without the required sauce finishes the page with a toast, and the cancelled
        // result leaves the basket at the one unit already chosen.
        second.onBackPressed()
        assertTrue(second.isFinishing)
        assertEquals("Выберите обязательные добавки для «Пепперони»", ShadowToast.getTextOfLatestToast())
        second.returnTo(sub, Activity.RESULT_CANCELED)
        assertEquals(1, main.basket.items.single().count)

        // Removing the only unit empties the basket, and the row returns to its plain form while
        // keeping the 30 см size at 590 ₽.
        tapIn(sub.root, pepperoni, "−")
        assertTrue(main.basket.isEmpty)
        assertEquals(listOf("Пепперони", "Острое", pepperoni, "30 см", "Добавки", "590 ₽", "+"),
                rowTexts(sub.root, pepperoni))
    }

    @Test
    fun basketRowsSumsPickupMinSumCheckoutAndClear() {
        // District Заречье: minimum 1000, delivery 200, never free.
        saveLocation(server, districtId = 1013)
        val main = openSection(MenuTypeItem.MENU)
        val root = main.root
        val sub = openPizzas(main, "Классические")
        tapIn(sub.root, "Маргарита", "+")
        val modifiers = openNext()
        tap(modifiers.root, "Сырный")
        tap(modifiers.root, "Готово")
        modifiers.returnTo(sub)
        // The floating basket button leaves the sub-category screen, and the main screen shows the
        // basket once its content has loaded.
        sub.findViewById<View>(R.id.fab_to_basket).performClick()
        sub.returnTo(main)
        AppHost.waitForContent(main)
        // For one Маргарита with one 30 ₽ sauce the sum is 390 + 30 = 420. A 5% discount of 21 and
        // delivery of 200 give 420 − 21 + 200 = 599.
        assertEquals(listOf("Корзина", "Маргарита (25 см)", "1 добавка на 30.00 ₽", "390 ₽", "−", "1", "+",
                "390 ₽ × 1 = 390 ₽", "Самовывоз", "Сумма заказа", "420 ₽", "Скидка", "−21 ₽", "Доставка", "200 ₽",
                "Итого", "599 ₽", "Оформить заказ"), visibleTexts(main))

        tap(root, "Оформить заказ")
        // The minimum is measured on the discounted sum without delivery: 1000 − (420 − 21) = 601.
        assertEquals("До минимальной суммы заказа не хватает 601.00 ₽", AppHost.dialogTexts()[1])
        // Back to the menu, whose footer shows the total, and by its button to the basket again.
        tap(dialogRoot(), "Перейти в меню")
        // Advances the main looper by a second before the menu footer is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Only the title and the footer's last two texts are compared, leaving out the menu rows
        // between them.
        assertEquals(listOf("Меню", "Итого:", "599 ₽"), visibleTexts(main).let { listOf(it.first()) + it.takeLast(2) })
        shownView(root, R.id.fab_to_basket).performClick()
        AppHost.idle()

        // The row's + asks the required sauce of the new unit.
        tapIn(root, "Маргарита (25 см)", "+")
        val second = openNext()
        tap(second.root, "Чесночный")
        tap(second.root, "Готово")
        second.returnTo(main)
        // For two units, 390 × 2 = 780 plus two sauces at 60 gives 840. Five percent off is 42, so
        // 840 − 42 + 200 = 998.
        assertTrue(visibleTexts(main).containsAll(listOf("2 добавки на 60.00 ₽", "390 ₽ × 2 = 780 ₽", "840 ₽", "−42 ₽", "998 ₽")))
        tap(root, "Самовывоз")
        // For pickup the discount is 15% of 840, which is 126, and no delivery is added, so 840 −
        // 126 = 714.
        assertEquals(listOf("Сумма заказа", "840 ₽", "Скидка", "−126 ₽", "Итого", "714 ₽", "Оформить заказ"),
                visibleTexts(main).takeLast(7))
        tap(root, "Оформить заказ")
        val checkout = shadowOf(app).nextStartedActivity
        assertEquals(PersonalInfoActivity::class.java.name, checkout.component!!.className)
        // Checkout starts the personal info screen in pickup mode because Самовывоз was chosen.
        assertEquals(true, checkout.extras!!.get("EXTRA_PICKUP_MODE"))

        tapIn(root, "Маргарита (25 см)", "−")
        // With one unit and its sauce left, 420 less 15% (63) gives 357, so pickup is still
        // applied.
        assertTrue(visibleTexts(main).containsAll(listOf("390 ₽ × 1 = 390 ₽", "357 ₽")))
        shadowOf(main).clickMenuItem(R.id.action_basket_clear)
        // The clear action asks first, and the dialog's second text is the question.
        assertEquals("Очистить корзину?", AppHost.dialogTexts()[1])
        tap(dialogRoot(), "Да")
        assertTrue(main.basket.isEmpty)
        // An empty basket shows only its title, the empty notice and the way back to the menu.
        assertEquals(listOf("Корзина", "Корзина пуста", "Перейти в меню"), visibleTexts(main))
    }
}
