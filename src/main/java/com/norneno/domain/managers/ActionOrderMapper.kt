/*
 * Turns an order action code into display text. Two action-only codes get their own strings, and
 * every other code goes to the status mapper.
 */
package com.norneno.domain.managers

import android.content.Context

import com.norneno.R

object ActionOrderMapper {
    fun normalizeName(context: Context, action: String): String {
        val resStringStatus: Int? = when (action) {
            "not_processed" -> R.string.order_action_not_processed
            "part_refund" -> R.string.order_action_part_refund
            else -> null
        }
        if (resStringStatus != null)
            return context.getString(resStringStatus)
        // So "not_processed" shows the action string here, not the status one.
        return StatusOrderMapper.normalizeName(context, action)
    }
}
