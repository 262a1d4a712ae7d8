/*
 * Builds image URLs on a base path made from the stored zone, chain id and branch id. The base is
 * built on first use and kept in memory until resetPaths clears it. Section getters append a
 * folder to it, and normalizeUrl joins a relative name to a folder URL.
 */
package com.norneno.domain.managers

import android.content.Context

import com.norneno.data.SharedPrefUtil
import com.norneno.domain.utility.DomainUtils

private const val HTTP = "http"
private const val IMAGE_EXTENSION = ".jpg"

object ImageUrlManager {
    private var mainUrl: String? = null

    /**
     * Call this after the zone, chain or branch changes, otherwise the old base keeps being
     * returned.
     */
    fun resetPaths() {
        mainUrl = null
    }

    fun getSalesImgUrl(context: Context): String =
            getInstanceMainUrl(context) + "sales/" + if (DomainUtils.isTablet(context)) "large/" else "medium/"

    fun getFullFoodImgUrl(context: Context): String = getInstanceMainUrl(context) + "items/large/"

    fun getFullFeedBackImgUrl(context: Context): String = getInstanceMainUrl(context) + "feedbacks/"

    // Relative image names are resolved against the base url; absolute urls are kept as they are
    fun normalizeUrl(baseUrl: String, url: String?): String? {
        // Any url containing "http" anywhere counts as absolute. For example, base
        // ".../items/large/" and "pizza" give ".../items/large/pizza.jpg".
        return if (!url.isNullOrEmpty() && !url!!.contains(HTTP))
            baseUrl + url + IMAGE_EXTENSION
        else
            url
    }

    private fun getInstanceMainUrl(context: Context): String {
        if (mainUrl == null) {
            mainUrl = createMainUrl(context)
        }
        return mainUrl as String
    }

    private fun createMainUrl(context: Context): String {
        val zone = SharedPrefUtil.getZone(context)
        val branchId = SharedPrefUtil.getBranchId(context)
        val chainId = SharedPrefUtil.getChainId(context)

        // The zone fills %1 twice, once as a host label and once as a path segment; chain and
        // branch ids must be integers for %d.
        return String.format("https://%1\$s.images.example/uploads/%1\$s/chains/%2\$d/images/branches/%3\$d/", zone, chainId, branchId)
    }
}
