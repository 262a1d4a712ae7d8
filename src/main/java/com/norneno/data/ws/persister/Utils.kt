package com.norneno.data.ws.persister

import com.norneno.data.ws.network.NetworkUtility

/**
 * Cached responses are stored with the same Gson setup the backend's answers are read with.
 */
object Utils {

    fun toJson(data: Any): String = NetworkUtility.defaultGson.toJson(data)

    fun <T> fromJson(json: String?, clazz: Class<T>): T? = NetworkUtility.defaultGson.fromJson(json, clazz)
}
