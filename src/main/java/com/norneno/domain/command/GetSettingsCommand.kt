/*
 * Requests the settings of the saved branch, persists a full answer through SettingsDao and
 * returns the response unchanged.
 */
package com.norneno.domain.command

import android.content.Context

import com.norneno.data.db.dao.SettingsDao
import com.norneno.data.ws.response.SettingsResponse

import java.io.IOException

import javax.inject.Inject

/**
 * Loads the branch settings and stores a fresh answer, where the analytics trackers read it.
 */
class GetSettingsCommand @Inject
constructor(context: Context, private val settingsDao: SettingsDao) : AbsCommand<SettingsResponse>(SettingsResponse::class.java, context) {

    @Throws(IOException::class)
    override fun execute(): SettingsResponse {
        val api = createServiceForMainUrl()
        val settingsResponse = api.getSettings(timestampValue, branchId).execute().body()!!
        // Error answers and cache = true answers carry no new data, so only a full answer replaces
        // what the trackers read.
        if (!settingsResponse.isError && !settingsResponse.isCache) {
            settingsDao.saveSettings(settingsResponse)
        }
        return settingsResponse
    }
}
