/*
 * Loads a command's response through a RoboSpice service, using a cached copy first where one
 * exists. loadData reads the cache under the command's key and passes any hit to the network step.
 * SpiceRequestListener then decides whether the caller gets the fresh response, the cached one or
 * an error.
 */
package com.norneno.domain.background

import com.norneno.data.ws.response.BaseResponse
import com.norneno.data.ws.services.NorneNoSpiceService
import com.norneno.domain.background.callback.ILoadCallback
import com.norneno.domain.command.ICommand
import com.octo.android.robospice.SpiceManager
import com.octo.android.robospice.persistence.DurationInMillis
import com.octo.android.robospice.persistence.exception.SpiceException
import com.octo.android.robospice.request.SpiceRequest
import com.octo.android.robospice.request.listener.RequestListener
import java.io.IOException

class NorneNoSpiceManager : SpiceManager(NorneNoSpiceService::class.java) {

    /**
     * onPreExecute is called before anything else, and a null or empty cacheKey skips the cache
     * lookup entirely.
     */
    fun <T : BaseResponse<*>> loadData(command: ICommand<T>, callback: ILoadCallback<in T>?) {
        callback?.onPreExecute()
        if (command.cacheKey.isNullOrEmpty()) {
            loadDataFromNetwork(command, callback, null)
        } else {
            // ALWAYS_RETURNED accepts a cached entry of any age, and a failed cache read still
            // falls through to a network load, only without a fallback.
            getFromCache(command.resultClass, command.cacheKey, DurationInMillis.ALWAYS_RETURNED,
                    object : RequestListener<T> {
                        override fun onRequestFailure(spiceException: SpiceException) {
                            loadDataFromNetwork(command, callback, null)
                        }

                        override fun onRequestSuccess(cache: T?) {
                            if (cache != null) {
                                // The cached timestamp is set on the command before execute runs
                                // in the network request.
                                command.timestamp = cache.timestampLong
                            }
                            loadDataFromNetwork(command, callback, cache)
                        }
                    }
            )
        }
    }

    private fun <T : BaseResponse<*>> loadDataFromNetwork(command: ICommand<T>,
                                                          callback: ILoadCallback<in T>?, cache: T?) {
        // With no callback the request still runs, but no listener receives the result and nothing
        // is cached.
        val requestListener = if (callback == null) null else SpiceRequestListener(command, callback, cache, this)
        val request = object : SpiceRequest<T>(command.resultClass) {
            @Throws(IOException::class)
            override fun loadDataFromNetwork(): T {
                // execute runs inside the spice service's background request.
                return command.execute()
            }
        }
        execute(request, requestListener)
    }


}
