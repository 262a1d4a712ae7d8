/*
 * Fetches the sales of the stored branch. For a fresh, non-error response it expands each sale's
 * relative image name into a full URL. The image size folder is large on tablets and medium
 * otherwise.
 */
package com.norneno.domain.command

import android.content.Context

import com.norneno.data.ws.response.SalesResponse
import com.norneno.domain.managers.ImageUrlManager

import java.io.IOException

class GetSalesCommand(context: Context) : AbsCommand<SalesResponse>(SalesResponse::class.java, context) {

    override val cacheKey: String
        get() = "getSales $branchId"

    @Throws(IOException::class)
    override fun execute(): SalesResponse {
        val api = createServiceForMainUrl()
        val salesResponse = api.getSales(timestampValue, branchId).execute().body()!!
        if (!salesResponse.isCache && !salesResponse.isError) {
            processSalesResponse(salesResponse)
        }
        return salesResponse
    }

    private fun processSalesResponse(salesResponse: SalesResponse) {
        val imageUrl = ImageUrlManager.getSalesImgUrl(context)
        val sales = salesResponse.sales
        // Nothing is rewritten when the base URL is empty or the sales list is null. Image URLs
        // that already contain "http" pass through unchanged.
        if (imageUrl.isNotEmpty() && sales != null) {
            for (sale in sales) {
                sale.imageUrl = ImageUrlManager.normalizeUrl(imageUrl, sale.imageUrl)
            }
        }
    }
}
