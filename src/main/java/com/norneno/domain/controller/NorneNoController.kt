package com.norneno.domain.controller

import android.content.Context

import com.norneno.data.SharedPrefUtil
import com.norneno.data.db.DataBaseHelper
import com.norneno.data.ws.response.BaseResponse
import com.norneno.domain.Basket
import com.norneno.domain.background.NorneNoSpiceManager
import com.norneno.domain.background.callback.ILoadCallback
import com.norneno.domain.command.ICommand
import com.norneno.domain.managers.ImageUrlManager
import com.norneno.domain.utility.CostFormatUtility

import javax.inject.Inject

/**
 * Runs commands through its own spice manager, which lives between attach and detach of the screen
 * or service holding this controller.
 */
class NorneNoController @Inject
constructor(private val context: Context, private val dataBaseHelper: DataBaseHelper, private val basket: Basket) {

    private val spiceManager = NorneNoSpiceManager()

    fun attach(context: Context) {
        if (!spiceManager.isStarted) {
            spiceManager.start(context)
        }
    }

    fun detach() {
        if (spiceManager.isStarted) {
            spiceManager.shouldStop()
        }
    }

    fun <T : BaseResponse<*>> execute(command: ICommand<T>, callback: ILoadCallback<in T>?) {
        spiceManager.loadData(command, callback)
    }

    /**
     * Forgets the chosen location and everything derived from it, so the next LocationActivity
     * starts from the choice of location.
     */
    fun resetAllSettings() {
        SharedPrefUtil.saveChainId(context, -1)
        SharedPrefUtil.saveBranchId(context, -1)
        SharedPrefUtil.saveDistrictId(context, -1)
        SharedPrefUtil.setNeedForceUpdateLocation(context, false)
        dataBaseHelper.getSettingsDao().clear()
        dropLocationState()
    }

    /**
     * Called before a location of another country is saved: the basket, the cached answers, image
     * paths and cost format all belong to the old country.
     */
    fun changeCountry() {
        dropLocationState()
    }

    private fun dropLocationState() {
        basket.clear()
        // Only a started manager can reach its cache; otherwise the call does nothing.
        spiceManager.removeAllDataFromCache()
        ImageUrlManager.resetPaths()
        CostFormatUtility.resetFormat()
    }
}
