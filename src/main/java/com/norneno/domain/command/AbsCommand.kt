package com.norneno.domain.command

import android.content.Context

import com.norneno.data.SharedPrefUtil
import com.norneno.data.ws.network.NetworkUtility
import com.norneno.data.ws.network.NorneNoApi
import com.norneno.data.ws.response.BaseResponse

/**
 * Base of every command: the result class, the saved location the request is made for and the
 * timestamp of a cached answer. Only commands whose answer is persisted override cacheKey.
 */
abstract class AbsCommand<T : BaseResponse<*>>(override val resultClass: Class<T>, protected val context: Context) : ICommand<T> {

    override val cacheKey: String?
        get() = null

    override var timestamp: Long = 0

    /**
     * Null while no cached answer was loaded, so the server always answers in full.
     */
    protected val timestampValue: Long?
        get() = if (timestamp > 0) timestamp else null

    protected val branchId: Int
        get() = SharedPrefUtil.getBranchId(context)

    protected val districtId: Int
        get() = SharedPrefUtil.getDistrictId(context)

    protected val userId: Int
        get() = SharedPrefUtil.getUserId(context)

    protected fun createServiceForMainUrl(): NorneNoApi = NetworkUtility.createMainService(context)
}
