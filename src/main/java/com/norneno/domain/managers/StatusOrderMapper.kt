/*
 * Maps server order status codes to localized display strings.
 */
package com.norneno.domain.managers

import android.content.Context

import com.norneno.R

private const val STATUS_NOT = "not_processed"
private const val STATUS_CANCELED = "canceled"
private const val STATUS_IN_ASSEMBLY = "assembly"
private const val STATUS_IN_KITCHEN = "in_kitchen"
private const val STATUS_IN_COOKED = "cooked"
private const val STATUS_IN_TRANSIT = "in_transit"
private const val STATUS_IN_DONE = "done"
private const val STATUS_IN_READY_TO_TRANSIT = "ready_to_transit"
private const val STATUS_CONFIRMED = "confirmed"
private const val STATUS_IN_WAIT_REMADE = "wait_remade"
private const val STATUS_WAIT_TO_KITCHEN = "wait_to_kitchen"

object StatusOrderMapper {
    fun normalizeName(context: Context, status: String?): String {
        // Unknown statuses fall back to the "not processed" text
        var textResId = R.string.order_status_not
        // A null or empty status yields an empty string, unlike an unknown status, which gets the
        // default text.
        if (status.isNullOrEmpty())
            return ""
        // STATUS_NOT has no branch of its own and reaches the default resource through else.
        // "cooked", for example, maps to order_status_cooked.
        val resStringStatus: Int? = when (status) {
            STATUS_WAIT_TO_KITCHEN -> R.string.order_status_wait_to_kitchen
            STATUS_IN_KITCHEN -> R.string.order_status_in_kitchen
            STATUS_IN_COOKED -> R.string.order_status_cooked
            STATUS_IN_TRANSIT -> R.string.order_status_in_transit
            STATUS_IN_ASSEMBLY -> R.string.order_status_assembly
            STATUS_IN_DONE -> R.string.order_status_done
            STATUS_IN_READY_TO_TRANSIT -> R.string.order_status_ready_to_transit
            STATUS_CONFIRMED -> R.string.order_status_confirmed
            STATUS_CANCELED -> R.string.order_status_canceled
            STATUS_IN_WAIT_REMADE -> R.string.order_status_wait_remade
            else -> null
        }
        if (resStringStatus != null) {
            textResId = resStringStatus
        }
        // The text is resolved through the context, so it follows the app's current locale.
        return context.getString(textResId)
    }

}
