package com.norneno.domain.command

import com.norneno.data.ws.response.BaseResponse

import java.io.IOException

/**
 * One server request. A non-null cacheKey keeps the answer in the spice cache; timestamp is the
 * cached answer's timestamp, sent so the server can answer "unchanged".
 */
interface ICommand<T : BaseResponse<*>> {

    val cacheKey: String?

    val resultClass: Class<T>

    var timestamp: Long

    @Throws(IOException::class)
    fun execute(): T
}
