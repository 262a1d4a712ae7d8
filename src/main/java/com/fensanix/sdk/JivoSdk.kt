/*
 * Shows a chat page in a WebView: start builds the HTML from the settings model and loads it with
 * the bundled asset folder as its base, so relative paths in the page resolve to packaged files.
 */
package com.fensanix.sdk

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

private const val BASE_URL = "file:///android_asset/jivo/"
private const val MIME_TYPE = "text/html"
private const val ENCODING = "UTF-8"

/**
 * Loads the chat page built from the settings asset into the given WebView.
 */
class JivoSdk(private val webView: WebView) {

    /**
     * Read on each page event, so it may be set or cleared at any time, and null means no
     * indicator.
     */
    var progressLoad: IProgressLoad? = null

    @SuppressLint("SetJavaScriptEnabled")
    fun start(model: JivoSettingsModel) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Installed before the load call so the start and finish of this very page reach
        // progressLoad.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressLoad?.show()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressLoad?.hide()
            }
        }
        val page = JivoSettingsUtil().setupSettings(webView.context, model)
        webView.loadDataWithBaseURL(BASE_URL, page, MIME_TYPE, ENCODING, null)
    }
}
