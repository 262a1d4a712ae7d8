package com.norneno.presentation.feature.main.activity

private const val EXTRA_TYPE_ITEM = "EXTRA_TYPE_ITEM"
/**
 * Request codes must stay distinct so each result reaches its own handler.
 */
private const val REQUEST_CODE_PERSONAL_INFO = 2
private const val REQUEST_CODE_SUB_MENU = 1
