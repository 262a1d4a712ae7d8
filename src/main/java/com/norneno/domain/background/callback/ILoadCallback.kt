package com.norneno.domain.background.callback

/**
 * Receives the stages of one command run: onPreExecute before any cache or network work, then
 * either onSuccess or onError.
 */
interface ILoadCallback<T> {

    fun onPreExecute()

    fun onSuccess(result: T)

    fun onError(error: Throwable)
}
