/*
 * When the instance ID token refreshes, starts the statistic update through UpdateDataService, but
 * only when the stored branch id is not -1.
 */
package com.norneno.data.ws.services

import com.norneno.data.SharedPrefUtil
import com.google.android.gms.iid.InstanceIDListenerService

class NorneNoInstanceIDService : InstanceIDListenerService() {

    override fun onTokenRefresh() {
        super.onTokenRefresh()

        val branchId = SharedPrefUtil.getBranchId(this)
        if (-1 != branchId) {
            UpdateDataService.startUpdateStatistic(this)
        }
    }

}
