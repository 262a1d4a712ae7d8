/*
 * Runs the app's main screen: a navigation drawer with a left menu, and a pager that holds one
 * fragment per section. In onCreate the activity either starts with the stored district or, if
 * there is none, sends the user back to location choice. onStart then loads the food menu, the
 * settings and the app version check, and repeats each one on every start until it succeeds. Once
 * the menu arrives, the pager, the left menu and the shortcuts are built, and the pager moves to
 * the section that was requested. Pages are cached by pager position and shared by the pager
 * adapter and the activity, and navigation from any page goes through showSection.
 */
package com.norneno.presentation.feature.main.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.norneno.R
import com.norneno.analytics.AnalyticsTracker
import com.norneno.analytics.eventprovider.BasketEvents
import com.norneno.analytics.eventprovider.LeftMenuEvents
import com.norneno.data.SharedPrefUtil
import com.norneno.data.db.dao.SettingsDao
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.MenuFood
import com.norneno.data.dto.leftmenu.LeftMenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.District
import com.norneno.data.ws.response.CheckVersionAppResponse
import com.norneno.data.ws.response.FoodItemsResponse
import com.norneno.data.ws.response.SettingsResponse
import com.norneno.domain.Basket
import com.norneno.domain.Globals
import com.norneno.domain.background.callback.BaseLoadCallback
import com.norneno.domain.background.callback.ErrorLoadCallback
import com.norneno.domain.command.CheckVersionAppCommand
import com.norneno.domain.command.GetFoodItemsCommand
import com.norneno.domain.command.GetSettingsCommand
import com.norneno.extension.bind
import com.norneno.extension.gone
import com.norneno.extension.menuIcon
import com.norneno.extension.title
import com.norneno.extension.visible
import com.norneno.presentation.base.activity.NorneNoBaseActivity
import com.norneno.presentation.base.dialog.UpdateAppDialog
import com.norneno.presentation.base.fragment.BaseMainFragment
import com.norneno.presentation.base.view.IProgress
import com.norneno.presentation.feature.about.fragment.AboutFragment
import com.norneno.presentation.feature.basket.fragment.BasketFragment
import com.norneno.presentation.feature.chat.ChatMainFragment
import com.norneno.presentation.feature.feedback.fragment.FeedBackListFragment
import com.norneno.presentation.feature.history.fragment.HistoryListFragment
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.adapter.FragmentPagerAdapter
import com.norneno.presentation.feature.main.adapter.LeftMenuAdapter
import com.norneno.presentation.feature.main.dialog.ConfirmExitDialog
import com.norneno.presentation.feature.main.mapper.MenuFoodMapper
import com.norneno.presentation.feature.main.view.MainView
import com.norneno.presentation.feature.menu.activity.CategoriesMenuActivity
import com.norneno.presentation.feature.menu.activity.FoodsMenuActivity
import com.norneno.presentation.feature.menu.fragment.CategoriesMenuFragment
import com.norneno.presentation.feature.menu.fragment.ParentCategoriesMenuFragment
import com.norneno.presentation.feature.notification.fragment.NotificationListFragment
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import com.norneno.presentation.feature.sale.fragment.SalesFragment
import com.norneno.presentation.utils.ShortcutUtils
import javax.inject.Inject

/**
 * Key for the serialized MenuTypeItem that startActivity writes and getTypeFromIntent reads.
 */
private const val EXTRA_TYPE_ITEM = "EXTRA_TYPE_ITEM"
/**
 * Request codes that onActivityResult tells apart when choosing what to do with a returning
 * result.
 */
private const val REQUEST_CODE_PERSONAL_INFO = 2
private const val REQUEST_CODE_SUB_MENU = 1

/**
 * The sections shown in the pager, in left-menu order. Only fragments known to GeneralAnalytics are
 * hosted, so EmptyFragment is not among them.
 */
private val SECTIONS = listOf(
        MenuTypeItem.MENU,
        MenuTypeItem.SALE,
        MenuTypeItem.BASKET,
        MenuTypeItem.ORDER_HISTORY,
        MenuTypeItem.FEEDBACK,
        MenuTypeItem.NOTIFICATIONS,
        MenuTypeItem.ABOUT,
        MenuTypeItem.CHAT
)

class MainActivity : NorneNoBaseActivity(), MainView {

    @Inject lateinit var settingsDao: SettingsDao
    @Inject lateinit var basket: Basket
    @Inject lateinit var getFoodItemsCommand: GetFoodItemsCommand
    @Inject lateinit var getSettingsCommand: GetSettingsCommand
    @Inject lateinit var checkVersionAppCommand: CheckVersionAppCommand

    private val drawerLayout: DrawerLayout by bind(R.id.main_drawer_layout)
    private val toolbar: Toolbar by bind(R.id.main_toolbar)
    private val viewPager: ViewPager by bind(R.id.main_view_pager)
    private val progressView: IProgress by bind(R.id.main_progress_view)
    private val errorView: View by bind(R.id.main_error_view)
    private val districtView: TextView by bind(R.id.left_menu_district)
    private val changeLocationView: View by bind(R.id.left_menu_change_location)
    private val leftMenuRecyclerView: RecyclerView by bind(R.id.left_menu_recycler_view)

    private val leftMenuAdapter = LeftMenuAdapter()
    private lateinit var drawerToggle: ActionBarDrawerToggle

    // Set only when the menu loads successfully, before the pager exists, so createMenuFragment
    // sees it the first time a menu page is built.
    private var menuFood: MenuFood? = null
    // Fragments by pager position; each position is built and wired once per activity instance,
    // whether it was created or found again in the FragmentManager.
    private val pages = HashMap<Int, BaseMainFragment>()
    // Section the user asked for, held until the pager exists; onMenuLoaded consumes it and sets
    // it back to null.
    private var startType: MenuTypeItem? = null

    // Set only in the success callbacks, so a failed request is tried again on the next onStart.
    private var isSettingsLoaded = false
    private var isVersionChecked = false

    override fun injectDI() {
        (application as Globals).appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        // Ties the toolbar's hamburger icon to the drawer; syncState in onPostCreate finishes the
        // setup.
        drawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.main_drawer_open, R.string.main_drawer_close)
        drawerLayout.addDrawerListener(drawerToggle)

        leftMenuRecyclerView.layoutManager = LinearLayoutManager(this)
        leftMenuAdapter.listener = { type -> onLeftMenuClick(type) }
        leftMenuRecyclerView.adapter = leftMenuAdapter

        // The retry button is the only way to reload the menu without restarting, and loadMenu
        // hides the error view again before running.
        findViewById<View>(R.id.main_error_retry).setOnClickListener { loadMenu() }

        // A recreated activity keeps the page the pager restored; a new one opens the requested one.
        if (savedInstanceState == null) startType = getTypeFromIntent(intent)

        // The check comes after the left menu adapter is attached, so an early return still leaves
        // a consistent activity that is only finishing.
        val district = settingsDao.getDistrict()
        if (district == null) {
            // Without a chosen district nothing can be loaded, so the location is chosen again.
            resetLocation()
            return
        }
        // Tapping the change-location row logs the event and then throws away all settings,
        // exactly as a missing district does.
        initLeftMenu(district) {
            LeftMenuEvents.clickChangeLocation()
            resetLocation()
        }
    }

    // Runs after the drawer has restored its state, so the toggle icon matches an open or closed
    // drawer.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        drawerToggle.syncState()
    }

    // Reached when startActivity hits a running instance; setIntent keeps getIntent current, and
    // before the pager exists the section waits in startType.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val type = getTypeFromIntent(intent)
        if (viewPager.adapter == null) startType = type else showSection(type)
    }

    override fun onStart() {
        super.onStart()
        // After resetLocation in onCreate the activity is already finishing, so no request is
        // started for a screen that is going away.
        if (isFinishing) return
        // The adapter is set only after a successful load, so a null adapter means the menu has
        // not arrived yet.
        if (viewPager.adapter == null) loadMenu()
        if (!isSettingsLoaded) loadSettings()
        if (!isVersionChecked) checkVersion()
    }

    // A missing extra, or one of another type, falls back to the menu section.
    private fun getTypeFromIntent(intent: Intent): MenuTypeItem =
            intent.getSerializableExtra(EXTRA_TYPE_ITEM) as? MenuTypeItem ?: DEFAULT_MENU_TYPE

    // Shows progress through this activity, hides the error view before the request, and shows it
    // on failure; on success the response is mapped with the current basket before the pages are
    // built.
    private fun loadMenu() {
        val callback = ErrorLoadCallback<FoodItemsResponse>(this)
        callback.setProgress(this)
        callback.setOnPreExecute { errorView.gone() }
        callback.setOnError { showErrorView() }
        callback.setOnSuccess { response ->
            menuFood = MenuFoodMapper.map(response, basket)
            onMenuLoaded()
        }
        norneNoController.execute(getFoodItemsCommand, callback)
    }

    // The pager is created only once; on a later call only the content view, the left menu check,
    // the shortcuts and the start section are processed again.
    private fun onMenuLoaded() {
        if (viewPager.adapter == null) {
            initPager(SectionsPagerAdapter()) { position -> onSectionSelected(position) }
        }
        showContent()
        // The menu title and the shortcut titles depend on the activity type the menu response
        // stores.
        if (isEmptyLeftMenu()) addLeftMenuItems(createLeftMenuItems())
        ShortcutUtils.create(this)
        // For example, an intent asking for BASKET moves the pager to position 2 without
        // animation.
        startType?.let { showSection(it) }
        startType = null
        // Called directly because the pager does not report a selection that leaves the position
        // unchanged, such as MENU at position 0 on the first load, yet the title, the checked menu
        // row and the page data still need setting.
        onSectionSelected(viewPager.currentItem)
    }

    // Failures are silent here; the flag stays false and onStart asks again next time.
    private fun loadSettings() {
        val callback = BaseLoadCallback<SettingsResponse>()
        callback.setOnSuccess {
            isSettingsLoaded = true
            // The analytics keys may come from the settings just saved.
            AnalyticsTracker.instanceTracker.init(application, settingsDao)
        }
        norneNoController.execute(getSettingsCommand, callback)
    }

    // The flag is set on any successful answer, so the dialog appears at most once per activity
    // instance, and only if an update is needed. With an empty server message the text comes from
    // a resource chosen by the force flag, for example main_update_app_force when isForceUpdate is
    // true.
    private fun checkVersion() {
        val callback = BaseLoadCallback<CheckVersionAppResponse>()
        callback.setOnSuccess { response ->
            isVersionChecked = true
            if (response.isNeedUpdate) {
                val isForce = response.isForceUpdate
                val message = response.message
                val dialog = if (message.isNullOrEmpty()) {
                    UpdateAppDialog(this, if (isForce) R.string.main_update_app_force else R.string.main_update_app, isForce)
                } else {
                    UpdateAppDialog(this, message, isForce)
                }
                dialog.show()
            }
        }
        norneNoController.execute(checkVersionAppCommand, callback)
    }

    // The tag format must match makeFragmentName in FragmentPagerAdapter. Listeners are set again
    // even on a found fragment, because the ones it held pointed at an earlier activity instance.
    private fun getPage(position: Int): BaseMainFragment = pages.getOrPut(position) {
        // The pager adapter tags each page by its position, so a retained page is found again.
        val fragment = fragmentManager.findFragmentByTag("android:switcher:$position") as? BaseMainFragment
                ?: createFragment(SECTIONS[position])
        fragment.also { initListeners(it) }
    }

    // Every entry of SECTIONS has a branch; types that are not pages, such as HEADER or CALL_US,
    // reach the else branch.
    private fun createFragment(type: MenuTypeItem): BaseMainFragment = when (type) {
        MenuTypeItem.MENU -> createMenuFragment()
        MenuTypeItem.SALE -> SalesFragment.newInstance()
        MenuTypeItem.BASKET -> BasketFragment.newInstance()
        MenuTypeItem.ORDER_HISTORY -> HistoryListFragment.newInstance()
        MenuTypeItem.FEEDBACK -> FeedBackListFragment.newInstance()
        MenuTypeItem.NOTIFICATIONS -> NotificationListFragment.newInstance()
        MenuTypeItem.ABOUT -> AboutFragment.newInstance()
        MenuTypeItem.CHAT -> ChatMainFragment.newInstance()
        else -> throw IllegalArgumentException("No section for $type")
    }

    /**
     * Categories with sub-categories are listed flat and each opens its own screen; otherwise the
     * categories expand in place.
     */
    private fun createMenuFragment(): BaseMainFragment {
        // If the menu has not loaded, the list is empty and a CategoriesMenuFragment with no
        // categories is built.
        val categories = menuFood?.categories ?: mutableListOf()
        // One category with sub-categories is enough to switch the whole menu page to the flat
        // parent list.
        return if (categories.any { !it.subCategories.isNullOrEmpty() }) {
            ParentCategoriesMenuFragment.newInstance().apply { menuFood = this@MainActivity.menuFood }
        } else {
            CategoriesMenuFragment.newInstance().apply { setCategoryList(categories) }
        }
    }

    // Fragments of the other section types get no listener from here.
    private fun initListeners(fragment: BaseMainFragment) {
        when (fragment) {
            is ParentCategoriesMenuFragment -> {
                fragment.listener = { showSection(MenuTypeItem.BASKET) }
                fragment.listenerCategory = { category -> openCategory(category) }
            }
            is CategoriesMenuFragment -> fragment.listener = { showSection(MenuTypeItem.BASKET) }
            is BasketFragment -> fragment.listener = object : BasketFragment.Listener {
                override fun onGoToMenu() = showSection(MenuTypeItem.MENU)

                override fun onGoToPersonalInfo(isPickupModeActive: Boolean) =
                        PersonalInfoActivity.startActivityForResult(this@MainActivity, isPickupModeActive, REQUEST_CODE_PERSONAL_INFO)
            }
            is HistoryListFragment -> fragment.listener = object : HistoryListFragment.Listener {
                override fun onGoToBasket() = showSection(MenuTypeItem.BASKET)

                override fun onGoToMenu() = showSection(MenuTypeItem.MENU)
            }
            is NotificationListFragment -> fragment.listener = { showSection(MenuTypeItem.MENU) }
        }
    }

    // A category without sub-categories opens its foods directly; otherwise a further categories
    // screen opens. Both use REQUEST_CODE_SUB_MENU, so a RESULT_OK can lead to the basket.
    private fun openCategory(category: CategoryFood) {
        if (category.subCategories.isNullOrEmpty()) {
            FoodsMenuActivity.startActivityForResult(this, category, REQUEST_CODE_SUB_MENU)
        } else {
            CategoriesMenuActivity.startActivityForResult(this, category, REQUEST_CODE_SUB_MENU)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // HistoryListFragment opens the order details with the same code, through this
            // activity, so the result is handed on to it while it is the shown page.
            REQUEST_CODE_SUB_MENU -> {
                // currentPage may build and cache the page if it has not been created yet.
                val historyFragment = currentPage() as? HistoryListFragment
                if (historyFragment != null) {
                    historyFragment.onActivityResult(requestCode, resultCode, data)
                } else if (resultCode == Activity.RESULT_OK) {
                    showSection(MenuTypeItem.BASKET)
                }
            }
            // The order was sent and the basket cleared.
            REQUEST_CODE_PERSONAL_INFO -> if (resultCode == Activity.RESULT_OK) showSection(MenuTypeItem.MENU)
        }
    }

    // Null before the menu has loaded, because the pages do not exist yet.
    private fun currentPage(): BaseMainFragment? =
            if (viewPager.adapter == null) null else getPage(viewPager.currentItem)

    // Types that are not in SECTIONS give index -1 and are ignored, as is every call made before
    // the pager exists.
    private fun showSection(type: MenuTypeItem) {
        val position = SECTIONS.indexOf(type)
        if (position >= 0 && viewPager.adapter != null) viewPager.setCurrentItem(position, false)
    }

    // Sets the toolbar title from the page, checks the matching left menu row, hands the page the
    // current basket and rebuilds the options menu for it.
    private fun onSectionSelected(position: Int) {
        val fragment = getPage(position)
        toolbar.title = getString(fragment.getTitleResId(this))
        setCurrentType(SECTIONS[position])
        fragment.updateData(basket)
        invalidateOptionsMenu()
    }

    private fun onLeftMenuClick(type: MenuTypeItem) {
        // The drawer closes first, so it is shut whichever branch runs, including the phone call.
        closeDrawers()
        when (type) {
            MenuTypeItem.CALL_US -> callUs()
            MenuTypeItem.BASKET -> {
                BasketEvents.goToBasketFromLeftMenu()
                showSection(type)
            }
            else -> showSection(type)
        }
    }

    // A phone number missing at any level of the regional settings, or an empty one, gives a
    // toast. ACTION_DIAL only opens the dialer with the number filled in and does not place the
    // call.
    private fun callUs() {
        LeftMenuEvents.clickCallUs()
        val phone = settingsDao.getRegionalSettings()?.info?.phone
        if (phone.isNullOrEmpty()) {
            Toast.makeText(this, R.string.main_no_phone, Toast.LENGTH_SHORT).show()
        } else {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        }
    }

    // Clears the settings, including the district checked in onCreate, removes the launcher
    // shortcuts, opens location choice and finishes this screen.
    private fun resetLocation() {
        norneNoController.resetAllSettings()
        ShortcutUtils.remove(this)
        LocationActivity.startActivityAsTop(this)
        finish()
    }

    // The order follows SECTIONS, with a HEADER row between NOTIFICATIONS and ABOUT and CALL_US at
    // the end; the menu row's title and icon follow the stored activity type, and the header has
    // no icon (0).
    private fun createLeftMenuItems(): List<LeftMenuItem> {
        val activityType = SharedPrefUtil.getActivityType(this)
        return listOf(
                LeftMenuItem(MenuTypeItem.MENU, activityType.title, activityType.menuIcon),
                LeftMenuItem(MenuTypeItem.SALE, R.string.title_sales, R.drawable.side_sale),
                LeftMenuItem(MenuTypeItem.BASKET, R.string.title_basket, R.drawable.side_cart),
                LeftMenuItem(MenuTypeItem.ORDER_HISTORY, R.string.title_order_history, R.drawable.side_history),
                LeftMenuItem(MenuTypeItem.FEEDBACK, R.string.title_reviews, android.R.drawable.ic_menu_edit),
                LeftMenuItem(MenuTypeItem.NOTIFICATIONS, R.string.title_notifications, android.R.drawable.ic_popup_reminder),
                LeftMenuItem(MenuTypeItem.HEADER, R.string.main_left_menu_info, 0),
                LeftMenuItem(MenuTypeItem.ABOUT, R.string.title_about, android.R.drawable.ic_menu_info_details),
                LeftMenuItem(MenuTypeItem.CHAT, R.string.support_chat, android.R.drawable.sym_action_chat),
                LeftMenuItem(MenuTypeItem.CALL_US, R.string.main_call_us, android.R.drawable.ic_menu_call)
        )
    }

    // The drawer closes before anything else. With a non-empty basket the user must confirm that
    // it is cleared before the screen finishes, and answering no leaves both in place.
    override fun onBackPressed() {
        when {
            isDrawerOpen(GravityCompat.START) -> closeDrawers()
            !basket.isEmpty -> ConfirmExitDialog(this) {
                basket.clear()
                finish()
            }.show()
            else -> super.onBackPressed()
        }
    }

    // Called only while the adapter is null, so no second page-change listener is added.
    override fun initPager(pagerAdapter: FragmentPagerAdapter, select: (position: Int) -> Unit) {
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
    }

    override fun initLeftMenu(district: District, changeLocations: () -> Unit) {
        districtView.text = district.name
        changeLocationView.setOnClickListener {
            closeDrawers()
            changeLocations()
        }
    }

    override fun addLeftMenuItems(leftMenuItems: List<LeftMenuItem>) {
        leftMenuAdapter.addItems(leftMenuItems)
    }

    // Keeps a later menu load from appending the left menu items a second time.
    override fun isEmptyLeftMenu() = leftMenuAdapter.itemCount == 0

    override fun setCurrentType(type: MenuTypeItem) {
        // Left menu rows and pager positions differ after the header. ABOUT is at position 6 in
        // SECTIONS but at row 7 in the left menu, so the row is looked up by type, and a type with
        // no row leaves the current check unchanged.
        val position = leftMenuAdapter.data.indexOfFirst { it.type == type }
        if (position >= 0) leftMenuAdapter.setItemChecked(position)
    }

    override fun isDrawerOpen(start: Int) = drawerLayout.isDrawerOpen(start)

    override fun closeDrawers() = drawerLayout.closeDrawers()

    // The pager is hidden together with the error view being shown, so a failed retry never shows
    // stale pages under the error.
    override fun showErrorView() {
        viewPager.gone()
        errorView.visible()
    }

    override fun showContent() {
        errorView.gone()
        viewPager.visible()
    }

    override fun showProgress() = progressView.showProgress()

    override fun hideProgress() = progressView.hideProgress()

    // getItem is reached only when the FragmentManager holds no fragment with the position's tag;
    // it goes through getPage, so the pager and the activity work on the same instances. There are
    // 8 positions.
    private inner class SectionsPagerAdapter : FragmentPagerAdapter(fragmentManager) {

        override fun getCount() = SECTIONS.size

        override fun getItem(position: Int) = getPage(position)
    }

    companion object {
        /**
         * Section used when an intent carries no usable type.
         */
        val DEFAULT_MENU_TYPE = MenuTypeItem.MENU

        /**
         * Clears what lies above an open main screen, which then shows the requested section.
         */
        fun startActivity(context: Context, menuTypeItem: MenuTypeItem) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(EXTRA_TYPE_ITEM, menuTypeItem)
            // With SINGLE_TOP a main screen already on top gets the intent in onNewIntent instead
            // of being recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }
}
