package com.norneno.presentation.feature.webpayment.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.norneno.data.dto.payment.UrlBack

/**
 * Loads the payment page and reports the outcome once the page leads to one of the order's back
 * addresses: the success address completes the payment, the fail address fails it.
 */
class NorneNoWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    private var urlBack: UrlBack? = null
    private var listener: Listener? = null
    /**
     * Set once an outcome is reported, so a back address reached twice reports only once.
     */
    private var isFinished = false

    @SuppressLint("SetJavaScriptEnabled")
    fun doPayment(url: String, urlBack: UrlBack, listener: Listener) {
        this.urlBack = urlBack
        this.listener = listener
        isFinished = false

        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = PaymentWebViewClient()
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                this@NorneNoWebView.listener?.onLoadingProgressChanged(newProgress)
            }
        }
        loadUrl(url)
    }

    /**
     * True when the address is a back address; the outcome is then reported and loading stops.
     */
    private fun checkBackUrl(url: String?): Boolean {
        if (url == null) return false
        val back = urlBack ?: return false
        val result = when {
            isBackUrl(url, back.success) -> true
            isBackUrl(url, back.fail) -> false
            else -> return false
        }
        if (!isFinished) {
            isFinished = true
            stopLoading()
            if (result) listener?.onCompleted() else listener?.onFailed()
        }
        return true
    }

    private fun isBackUrl(url: String, backUrl: String?): Boolean =
        !backUrl.isNullOrEmpty() && url.startsWith(backUrl!!)

    private inner class PaymentWebViewClient : WebViewClient() {

        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return checkBackUrl(url)
        }

        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return checkBackUrl(request.url.toString())
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            if (!checkBackUrl(url)) {
                super.onPageStarted(view, url, favicon)
                listener?.onStarted()
            }
        }
    }

    interface Listener {
        fun onCompleted()
        fun onFailed()
        fun onStarted()
        fun onLoadingProgressChanged(progress: Int)
    }
}
