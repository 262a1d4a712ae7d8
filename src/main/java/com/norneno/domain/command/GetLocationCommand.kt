/*
 * Fetches the location list, sending only the cached answer's timestamp and no branch or user.
 */
package com.norneno.domain.command

import android.content.Context

import com.norneno.data.ws.response.LocationsResponse

import java.io.IOException

/**
 * Loads the countries with their cities and districts.
 */
open class GetLocationCommand(context: Context) : AbsCommand<LocationsResponse>(LocationsResponse::class.java, context) {

    /**
     * A fixed key keeps one persisted copy of the answer; its timestamp comes back in
     * timestampValue.
     */
    override val cacheKey: String?
        get() = "getLocations"

    @Throws(IOException::class)
    override fun execute(): LocationsResponse {
        val api = createServiceForMainUrl()
        return api.getLocations(timestampValue).execute().body()!!
    }
}
