package com.norneno.domain.managers

import android.content.Context

import com.norneno.R

object StatusOrderMapper {
    fun normalizeName(context: Context, status: String?): String {
        // Unknown statuses fall back to the "not processed" text
        var i = R.string.order_status_not
        // A null or empty status gives an empty string, not the fallback text.
        if (status.isNullOrEmpty())
            return ""
        // Keys match the constants in StatusOrderMapperKt; "not_processed" has no branch and takes
        // the default text.
        val resStringStatus: Int? = when (status) {
            "wait_to_kitchen" -> R.string.order_status_wait_to_kitchen
            "in_kitchen" -> R.string.order_status_in_kitchen
            "cooked" -> R.string.order_status_cooked
            "in_transit" -> R.string.order_status_in_transit
            "assembly" -> R.string.order_status_assembly
            "done" -> R.string.order_status_done
            "ready_to_transit" -> R.string.order_status_ready_to_transit
            "confirmed" -> R.string.order_status_confirmed
            "canceled" -> R.string.order_status_canceled
            "wait_remade" -> R.string.order_status_wait_remade
            else -> null
        }
        if (resStringStatus != null) {
            i = resStringStatus
        }
        return context.getString(i)
    }

}
