package com.norneno.domain.background

import com.norneno.data.ws.response.BaseResponse
import com.norneno.domain.exception.ServerErrorException

/**
 * Turns a server answer flagged as an error into the exception handed to ILoadCallback.onError.
 */
object NorneNoServerFactory {

    fun getException(response: BaseResponse<*>): Throwable =
            ServerErrorException(response.errorCode, response.errorMessage)
}
