package com.fensanix.sdk

/**
 * Values put into the chat page. Built empty and filled in; null or empty messages fall back to
 * the SDK's own strings.
 */
class JivoSettingsModel {
    var siteId: String = ""
    var widgetId: String = ""
    var appLink: String = ""
    var colorPrimary: String = ""
    var colorText: String = ""
    var firstMessage: String? = null
    var activateMessage: String? = null
    var inputPlaceHolder: String? = null
}
