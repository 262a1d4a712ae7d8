@file:JvmName("SendFeedBackFragmentKt")

package com.norneno.presentation.feature.feedback.fragment

/**
 * onActivityResult compares against this to recognise the gallery pick result.
 */
internal const val ATTACH_IMAGE_REQUEST_CODE = 146
internal const val TYPE_IMAGE = "image/*"
