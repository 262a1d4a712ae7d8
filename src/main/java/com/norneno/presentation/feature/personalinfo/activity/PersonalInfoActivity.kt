package com.norneno.presentation.feature.personalinfo.activity

/**
 * Intent extra key; private, so only code in this file reads or writes it.
 */
private const val EXTRA_PICKUP_MODE = "EXTRA_PICKUP_MODE"
