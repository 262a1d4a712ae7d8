/*
 * Walks the user through choosing a country, city and district, then registers the app for the
 * chosen zone, chain and branch and opens MainActivity. On creation, a complete saved location and
 * user skip the whole flow. Otherwise onStart loads the locations, and each level with exactly one
 * entry is chosen automatically instead of showing its fragment. The zone, chain and branch picked
 * along the way are kept in fields until registerApplication sends them. Back presses first
 * collapse an expanded search view in the current list fragment.
 */
package com.norneno.presentation.feature.locations.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import com.norneno.R
import com.norneno.analytics.eventprovider.LocationsEvents
import com.norneno.analytics.eventprovider.ShortCutsEvents
import com.norneno.data.SharedPrefUtil
import com.norneno.data.db.dao.SettingsDao
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.data.ws.response.SendStaticResponse
import com.norneno.data.ws.services.UpdateDataService
import com.norneno.domain.Globals
import com.norneno.domain.background.callback.ErrorLoadCallback
import com.norneno.domain.command.GetLocationCommand
import com.norneno.domain.command.RegisterApplicationCommand
import com.norneno.extension.bind
import com.norneno.extension.gone
import com.norneno.extension.visible
import com.norneno.presentation.base.activity.NorneNoBaseActivity
import com.norneno.presentation.base.dialog.MessageDialog
import com.norneno.presentation.base.fragment.BaseLocationFragment
import com.norneno.presentation.base.view.IProgress
import com.norneno.presentation.feature.locations.dialog.SaveLocationDialog
import com.norneno.presentation.feature.locations.fragment.CitiesFragment
import com.norneno.presentation.feature.locations.fragment.CountriesFragment
import com.norneno.presentation.feature.locations.fragment.DistrictsFragment
import com.norneno.presentation.feature.main.activity.MainActivity
import com.octo.android.robospice.persistence.exception.SpiceException
import javax.inject.Inject

class LocationActivity : NorneNoBaseActivity() {
    @Inject lateinit var settingsDao: SettingsDao

    private val emptyView: View by bind(R.id.error_loading_location)
    private val progressView: IProgress by bind(R.id.progress_view)
    private val toolbar: Toolbar by bind(R.id.choose_location_toolbar)

    /**
     * The city or district list most recently shown; it stays null while only the country list is
     * on screen, so back then goes straight to the default handling.
     */
    private var currentFragment: BaseLocationFragment? = null
    /**
     * Set only after a successful load, so a failed load is tried again on the next onStart.
     */
    private var isLocationsLoaded = false

    /**
     * Zone from the chosen country, plus chain and branch from the chosen city. They are filled by
     * addCityFragment and addDistrictFragment and read by registerApplication.
     */
    private var newZone: String? = null
    private var newChainId: Int = 0
    private var newBranchId: Int = 0

    private var district: District? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the fast-cache check, which requires this district to be non-null.
        district = settingsDao.getDistrict()
        checkSavedDataInFastCache()

        setContentView(R.layout.activity_choose_location)
        setSupportActionBar(toolbar)
    }

    override fun injectDI() {
        (application as Globals).appComponent.inject(this)
    }

    // Skips the location choice when a location and a user are already saved
    private fun checkSavedDataInFastCache() {
        // The three ids count as saved at 0 or above, while the user id must be at least 1. For
        // example, districtId 0 with userId 0 still shows the chooser.
        val chainId = SharedPrefUtil.getChainId(this)
        val branchId = SharedPrefUtil.getBranchId(this)
        val districtId = SharedPrefUtil.getDistrictId(this)
        val userId = SharedPrefUtil.getUserId(this)
        if (chainId > -1
                && branchId > -1
                && districtId > -1
                && district != null
                && userId > 0) {
            UpdateDataService.startRefreshLocation(this)
            // This calls finish(), but onCreate still goes on to set the layout afterwards.
            startForcedMainActivity()
        }
    }

    private fun startForcedMainActivity() {
        // Without the extra, MainActivity opens on its default menu type.
        var menuTypeItem = MainActivity.DEFAULT_MENU_TYPE
        if (intent.hasExtra(EXTRA_TYPE_ITEM))
            menuTypeItem = getTypeItemFromIntent()
        MainActivity.startActivity(this, menuTypeItem)
        finish()
    }

    private fun getTypeItemFromIntent(): MenuTypeItem {
        val typeItemName = intent.getStringExtra(EXTRA_TYPE_ITEM)
        // A null or empty name falls back to MENU. A non-empty name must match a MenuTypeItem
        // constant exactly, or valueOf throws IllegalArgumentException.
        val typeItem = if (typeItemName.isNullOrEmpty()) MenuTypeItem.MENU
        else MenuTypeItem.valueOf(typeItemName)
        // The shortcut event is logged only when the intent marks the launch as a shortcut.
        if (intent.getBooleanExtra(EXTRA_IS_SHORT_CUT, false)) ShortCutsEvents.clickShotCut(typeItem.name)
        return typeItem
    }

    override fun onStart() {
        super.onStart()
        // Loads locations once per activity, whatever the number of countries.
        if (!isLocationsLoaded) refreshLocations()
    }

    private fun refreshLocations() {
        val command = GetLocationCommand(this)
        val callback = ErrorLoadCallback<LocationsResponse>(this)
        callback.setProgress(progressView)
        callback.setOnPreExecute { emptyView.gone() }
        // Only SpiceException failures show the empty view; other errors leave it hidden.
        callback.setOnError { error ->
            if (error is SpiceException) {
                emptyView.visible()
            }
        }
        callback.setOnSuccess { result ->
            emptyView.gone()
            isLocationsLoaded = true

            val countries: ArrayList<Country> = result.countries!!
            // With a single country, the country list is never shown, and its city list is not put
            // on the back stack, so back leaves the activity.
            if (countries.size == 1) addCityFragment(isAddToHistory = false, country = countries[0])
            else addCountryFragment(countries)
        }
        norneNoController.execute(command, callback)
    }

    private fun addCountryFragment(countries: ArrayList<Country>) {
        val countryFragment = CountriesFragment.newInstance()
        countryFragment.allCountries = countries
        countryFragment.listener = { country ->
            LocationsEvents.chosenCountry()
            addCityFragment(true, country)
        }
        // The country list is the base screen and is not added to the back stack.
        fragmentManager.beginTransaction()
                .add(R.id.frame_layout, countryFragment)
                .commitAllowingStateLoss()
    }

    private fun addCityFragment(isAddToHistory: Boolean, country: Country) {
        // Must run before saveCountryData, because it compares against the stored zone; saving
        // first would always make the zones equal.
        checkChangeCountry(country)
        SharedPrefUtil.saveCountryData(this, country)
        settingsDao.saveCountry(country)
        newZone = country.zone
        val cities: ArrayList<City> = country.cityList!!

        // A single city is chosen automatically, and isOneCity=true makes a lone district trigger
        // the auto-choice message.
        if (cities.size == 1) {
            addDistrictFragment(isAddToHistory, cities[0], true)
        } else {
            val citiesFragment = CitiesFragment.newInstance()
            citiesFragment.listener = { city ->
                LocationsEvents.chosenCity()
                addDistrictFragment(true, city, false)
            }
            citiesFragment.setAllCities(cities)
            val ft = fragmentManager.beginTransaction()
            ft.add(R.id.frame_layout, citiesFragment)
            // The city list goes on the back stack only when the user picked the country, so back
            // returns to the country list.
            if (isAddToHistory) ft.addToBackStack(null)
            ft.commitAllowingStateLoss()
            currentFragment = citiesFragment
        }
    }

    private fun checkChangeCountry(country: Country) {
        val oldZone = SharedPrefUtil.getZone(this)
        if (country.zone != oldZone) norneNoController.changeCountry()
    }

    private fun addDistrictFragment(isAddToHistory: Boolean, city: City, isOneCity: Boolean) {
        // The city's id is used as the branch id sent at registration.
        newBranchId = city.id
        newChainId = city.chainId
        val districts: ArrayList<District> = city.districts!!

        if (districts.size == 1) {
            val mDistrict = districts[0]
            saveDistrict(mDistrict)
            // For example, one country with one city and one district shows a message naming the
            // city and district, and the user continues by closing it. When the city was picked by
            // hand, the app continues without the message.
            if (isOneCity) showMessageAutoChoose(city, mDistrict.name)
            else goToMainActivity()
        } else {
            val districtFragment = DistrictsFragment.newInstance()
            districtFragment.allDistricts = districts
            val ft = fragmentManager.beginTransaction()
            ft.add(R.id.frame_layout, districtFragment)
            if (isAddToHistory) ft.addToBackStack(null)
            ft.commitAllowingStateLoss()
            // Collapses a search view left expanded on the previous list before it stops being the
            // current fragment.
            if (currentFragment != null) closeSearchView()
            currentFragment = districtFragment

            districtFragment.listener = { district ->
                LocationsEvents.chosenDistrict()
                saveDistrict(district)
                goToMainActivity()
            }
        }
    }

    private fun showMessageAutoChoose(city: City, districtName: String?) {
        val formatMessage = getString(R.string.locations_auto_choose).format(city.name, districtName)
        val dialog = MessageDialog(this, formatMessage)
        dialog.closeConsumer = { goToMainActivity() }
        dialog.show()
    }

    private fun saveDistrict(mDistrict: District) {
        // Saved both to the settings DAO and as an id in shared preferences, the two sources the
        // fast-cache check reads.
        settingsDao.saveDistrict(mDistrict)
        SharedPrefUtil.saveDistrictId(this, mDistrict.id)
    }

    private fun goToMainActivity() {
        // When the flag says the save-location dialog is needed, registration waits until the
        // dialog's action runs.
        if (SharedPrefUtil.isNeedDialogSaveLocation(this))
            showDialogSaveLocation()
        else registerApplication()
    }

    private fun showDialogSaveLocation() {
        val dialog = SaveLocationDialog(this)
        dialog.action = {
            SharedPrefUtil.setNeedDialogSaveLocation(this)
            registerApplication()
        }
        dialog.show()
    }

    private fun registerApplication() {
        // Depends on addCityFragment having set newZone, as every path that leads here does.
        val command = RegisterApplicationCommand(this, newZone!!, newChainId, newBranchId)
        val callback = ErrorLoadCallback<SendStaticResponse>(this)
        callback.setProgress(progressView)
        callback.setOnError { e ->
            if (e is SpiceException) {
                MessageDialog(this, R.string.error_unknown).show()
            }
        }
        callback.setOnSuccess {
            // Always opens the default menu type, unlike the fast-cache path, which honours
            // EXTRA_TYPE_ITEM.
            MainActivity.startActivity(this, MainActivity.DEFAULT_MENU_TYPE)
            finish()
        }
        norneNoController.execute(command, callback)
    }

    override fun onBackPressed() {
        // An expanded search view absorbs the back press; otherwise the default handling pops the
        // back stack or closes the activity.
        if (currentFragment == null) super.onBackPressed()
        else if (!closeSearchView()) super.onBackPressed()
    }

    private fun closeSearchView(): Boolean {
        // Callers must ensure currentFragment is non-null. Returns true only when it collapsed an
        // expanded search view.
        val searchView = currentFragment!!.getSearchView()
        if (searchView != null && searchView.isActionViewExpanded) {
            searchView.collapseActionView()
            return true
        } else return false
    }

    companion object {
        /**
         * Boolean extra marking a launch from a shortcut, which triggers the shortcut analytics
         * event.
         */
        const val EXTRA_IS_SHORT_CUT = "EXTRA_IS_SHORT_CUT"
        /**
         * Holds a MenuTypeItem constant name, passed on to MainActivity when the chooser is
         * skipped.
         */
        const val EXTRA_TYPE_ITEM = "EXTRA_TYPE_ITEM"

        fun startActivityAsTop(context: Context) {
            val intent = Intent(context, LocationActivity::class.java)
            // CLEAR_TASK with NEW_TASK clears the existing task, so the chooser becomes the only
            // activity. NEW_TASK also lets a non-activity context start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
    }
}
