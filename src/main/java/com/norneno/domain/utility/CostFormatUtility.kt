/*
 * Formats prices from a stored pattern in which "p" marks the amount and "c" the currency. One
 * instance is kept until resetFormat clears it, so the next getInstance call reads the settings
 * again.
 */
package com.norneno.domain.utility

import android.content.Context

import com.norneno.data.SharedPrefUtil
import com.norneno.extension.isInteger

class CostFormatUtility private constructor(context: Context) {
    private val integerStringFormat: String
    private val doubleStringFormat: String

    fun getNewFormatting(cost: Double): String {
        // Amounts for which isInteger holds are cut to Int and use the integer pattern; others are
        // printed with two decimals.
        return if (cost.isInteger) {
            getFormattingString(cost.toInt())
        } else {
            getFormattingString(cost)
        }
    }

    fun getFormattingString(cost: Int) = String.format(integerStringFormat, cost)

    fun getFormattingString(cost: Double) = String.format(doubleStringFormat, cost)

    init {
        val currency = SharedPrefUtil.getCurrency(context)
        val costFormat = SharedPrefUtil.getCostFormat(context)
        // Given the pattern "p c" and the currency "$", this gives "%d $" here and "%.2f $" below.
        integerStringFormat = costFormat.replace("p", "%d")
            .replace("c", currency)
        doubleStringFormat = costFormat.replace("p", "%.2f")
            .replace("c", currency)
    }

    companion object {

        private var instance: CostFormatUtility? = null

        fun getInstance(context: Context): CostFormatUtility {

            if (instance == null) {
                instance = CostFormatUtility(context)
            }
            return instance!!
        }

        fun resetFormat() {
            instance = null
        }
    }
}
