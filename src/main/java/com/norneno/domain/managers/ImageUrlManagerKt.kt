@file:JvmName("ImageUrlManagerKt")

package com.norneno.domain.managers

/**
 * Same values as the literals used in ImageUrlManager.normalizeUrl.
 */
private const val HTTP = "http"
private const val IMAGE_EXTENSION = ".jpg"
