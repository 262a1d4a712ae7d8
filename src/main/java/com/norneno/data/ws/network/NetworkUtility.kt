package com.norneno.data.ws.network

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * System property holding the backend's base url; when unset the backend on this machine is used.
 */
const val MAIN_URL_PROPERTY = "norneno.main.url"

private const val DEFAULT_MAIN_URL = "http://localhost:8080/"

/**
 * Dates travel as local time, e.g. "2024-03-05 14:05:00".
 */
private const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

object NetworkUtility {

    /**
     * One Gson setup for the backend, the response cache and the settings table.
     */
    val defaultGson: Gson = GsonBuilder()
        .setDateFormat(DATE_FORMAT)
        .create()

    val mainUrl: String
        get() {
            val url = System.getProperty(MAIN_URL_PROPERTY)
            return when {
                url.isNullOrEmpty() -> DEFAULT_MAIN_URL
                url.endsWith("/") -> url
                else -> "$url/"
            }
        }

    /**
     * The base url is one setting for the whole process, whatever the caller's context.
     */
    @Suppress("UNUSED_PARAMETER")
    fun createMainService(context: Context): NorneNoApi = Retrofit.Builder()
        .baseUrl(mainUrl)
        .addConverterFactory(GsonConverterFactory.create(defaultGson))
        .build()
        .create(NorneNoApi::class.java)
}
