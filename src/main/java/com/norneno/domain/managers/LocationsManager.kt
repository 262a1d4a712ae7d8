/*
 * Checks the stored branch and district against a freshly loaded locations response. It looks for
 * the country by stored zone, then the city whose id equals the stored branch id, then the
 * district by stored id. Each match is saved to shared preferences and the settings DAO. The first
 * level with no match stops the walk and raises the forced location update flag, which this class
 * never clears.
 */
package com.norneno.domain.managers

import android.content.Context

import com.norneno.data.SharedPrefUtil
import com.norneno.data.db.DataBaseHelper
import com.norneno.data.dto.locations.City
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.domain.utility.CostFormatUtility

class LocationsManager(private val locations: LocationsResponse, private val dataBaseHelper: DataBaseHelper) {

    fun checkActual(context: Context) {
        val oldBranchId = SharedPrefUtil.getBranchId(context)
        val oldDistrictId = SharedPrefUtil.getDistrictId(context)

        // A value of -1 or below means nothing is stored yet, so there is no check and no flag.
        if (oldBranchId > -1 && oldDistrictId > -1) {
            checkActualCountry(context, oldBranchId, oldDistrictId)
        }
    }

    private fun checkActualCountry(context: Context, oldBranchId: Int, oldDistrictId: Int) {
        val zone = SharedPrefUtil.getZone(context)
        // countries!! throws if the response has no country list.
        for (country in locations.countries!!) {
            if (zone != country.zone) continue

            SharedPrefUtil.saveCountryData(context, country)
            // The cost format is reset once the new country data is saved.
            CostFormatUtility.resetFormat()
            dataBaseHelper.getSettingsDao().saveCountry(country)
            checkActualCity(context, country.cityList!!, oldBranchId, oldDistrictId)
            return
        }
        setNeedForcedUpdate(context)
    }

    private fun checkActualCity(context: Context, cities: List<City>, oldBranchId: Int, oldDistrictId: Int) {
        val newCity = getNewCity(cities, oldBranchId)

        if (newCity == null) {
            setNeedForcedUpdate(context)
        } else {
            // The city id serves as the branch id, and the city's chain id is stored along with
            // it.
            SharedPrefUtil.saveBranchId(context, newCity.id)
            SharedPrefUtil.saveChainId(context, newCity.chainId)
            checkActualDistrict(context, newCity, oldDistrictId)
        }
    }

    private fun getNewCity(cities: List<City>, oldBranchId: Int): City? = cities.firstOrNull { it.id == oldBranchId }

    private fun checkActualDistrict(context: Context, newCity: City, oldDistrictId: Int) {
        for (district in newCity.districts!!) {
            if (district.id != oldDistrictId) continue
            // The id written back is the one already stored; the point is saving the district
            // object to the DAO.
            SharedPrefUtil.saveDistrictId(context, district.id)
            dataBaseHelper.getSettingsDao().saveDistrict(district)
            return
        }
        setNeedForcedUpdate(context)
    }

    private fun setNeedForcedUpdate(context: Context) {
        SharedPrefUtil.setNeedForceUpdateLocation(context, true)
    }

}
