@file:JvmName("PersonalInfoFragmentKt")

package com.norneno.presentation.feature.personalinfo.fragment

/**
 * Matched in onActivityResult, where any other request code goes to super.
 */
internal const val REQUEST_CODE_WEB_PAYMENT = 9865

internal const val EXTRA_PICKUP_MODE = "EXTRA_PICKUP_MODE"
