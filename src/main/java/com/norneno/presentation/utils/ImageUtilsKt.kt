@file:JvmName("ImageUtilsKt")

package com.norneno.presentation.utils

private const val CACHE_TYPE_IMAGE = ".jpg"

/**
 * JPEG quality for Bitmap.compress, on its 0–100 scale.
 */
private const val QUALITY_COMPRESS = 75
