/*
 * Checks how CostFormatUtility writes prices from the cost format and currency of the saved
 * country. The formatter is kept once built, so formatOf saves the country, calls resetFormat and
 * only then calls getInstance. In the pattern, p stands for the price and c for the currency.
 */
package com.norneno.domain.utility

import com.norneno.data.SharedPrefUtil
import com.norneno.data.dto.locations.Country
import com.norneno.server.AppHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class CostFormatUtilityTest {

    private fun formatOf(costFormat: String?, currency: String): CostFormatUtility {
        val context = RuntimeEnvironment.getApplication()
        SharedPrefUtil.saveCountryData(context, Country().apply {
            this.costFormat = costFormat
            this.currency = currency
        })
        CostFormatUtility.resetFormat()
        return CostFormatUtility.getInstance(context)
    }

    @Test
    fun costsInTheSavedFormat() {
        val rouble = formatOf("p c", "₽")
        // Whole doubles lose their decimals while 47.5 gets two. The Int overload prints 500 as it
        // is, but the Double 392.0 prints with two decimals.
        assertEquals(listOf("640 ₽", "47.50 ₽", "500 ₽", "392.00 ₽"), listOf(rouble.getNewFormatting(640.0),
                rouble.getNewFormatting(47.5), rouble.getFormattingString(500), rouble.getFormattingString(392.0)))
        // Kept until the format is reset.
        SharedPrefUtil.saveCountryData(RuntimeEnvironment.getApplication(), Country().apply { currency = "$" })
        // The dollar country was saved without a reset, so the rouble format built before is still
        // used.
        assertEquals("5 ₽", CostFormatUtility.getInstance(RuntimeEnvironment.getApplication()).getNewFormatting(5.0))

        val dollar = formatOf("c p", "$")
        assertEquals(listOf("$ 5", "$ 5.50"), listOf(dollar.getNewFormatting(5.0), dollar.getNewFormatting(5.5)))
        // Letters of the currency are not taken for the price; no format means "p c".
        assertEquals("12 php", formatOf("p c", "php").getNewFormatting(12.0))
        // A null cost format is written as "p c".
        assertEquals("20 руб.", formatOf(null, "руб.").getNewFormatting(20.0))
    }
}
