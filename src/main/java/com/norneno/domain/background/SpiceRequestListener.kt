/*
 * Turns a finished RoboSpice request into one call on the caller's ILoadCallback, holding the
 * cached response found before the request started. A network failure falls back to that cache. A
 * successful answer is checked for the cache marker and the error flag before it is stored under
 * the command's key and delivered.
 */
package com.norneno.domain.background

import com.norneno.data.ws.response.BaseResponse
import com.norneno.domain.background.callback.ILoadCallback
import com.norneno.domain.command.ICommand
import com.octo.android.robospice.SpiceManager
import com.octo.android.robospice.exception.NoNetworkException
import com.octo.android.robospice.persistence.exception.SpiceException
import com.octo.android.robospice.request.listener.RequestListener

class SpiceRequestListener<T : BaseResponse<*>>(
        private val command: ICommand<T>,
        private val callback: ILoadCallback<in T>,
        private val cache: T?,
        private val spiceManager: SpiceManager)
    : RequestListener<T> {

    override fun onRequestFailure(spiceException: SpiceException) {
        // The wrapped cause is reported when present, so callers see the underlying exception.
        val exception = spiceException.cause ?: spiceException
        // Only a missing network with a cached copy yields success, and any other failure goes to
        // onError.
        if (cache != null && exception is NoNetworkException) {
            callback.onSuccess(cache)
        } else {
            callback.onError(exception)
        }
    }

    override fun onRequestSuccess(answer: T?) {
        when {
            answer == null -> callback.onError(NoNetworkException())
            // An answer flagged isCache means the stored copy is delivered instead of the answer
            // itself.
            answer.isCache -> callback.onSuccess(cache!!)
            answer.isError -> callback.onError(NorneNoServerFactory.getException(answer))
            else -> {
                saveCacheIfNeed(answer)
                callback.onSuccess(answer)
            }
        }
    }

    private fun saveCacheIfNeed(answer: T) {
        val cacheKey = command.cacheKey
        // Without a cache key the answer is delivered but not stored.
        if (cacheKey != null) {
            spiceManager.putInCache(cacheKey, answer)
        }
    }
}
