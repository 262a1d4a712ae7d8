/*
 * Opens a payment page in a web view and turns its outcome into an activity result. A fragment
 * calls the companion's startActivityForResult with a transaction id and a UrlBack. That call
 * builds the payment URL from the stored base URL and passes both values as extras. onCreate reads
 * them back and hands them to NorneNoWebView.doPayment along with a PaymentListener. The
 * listener's callbacks either finish the activity or show and hide the progress bar, which
 * onCreate assigns before doPayment so the listener never reaches it uninitialised.
 */
package com.norneno.presentation.feature.webpayment.activity

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.ProgressBar
import com.norneno.R
import com.norneno.data.SharedPrefUtil
import com.norneno.data.dto.payment.UrlBack
import com.norneno.domain.Globals
import com.norneno.extension.gone
import com.norneno.extension.visible
import com.norneno.presentation.base.activity.NorneNoBaseActivity
import com.norneno.presentation.feature.webpayment.view.NorneNoWebView

class WebPaymentActivity : NorneNoBaseActivity() {

    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras are required; if either is missing, no layout is set and no payment starts.
        if (!intent.hasExtra("EXTRA_URL") || !intent.hasExtra("EXTRA_URL_BACK")) return
        setContentView(R.layout.web_payment_activity)

        val url = intent.getStringExtra("EXTRA_URL")
        val urlBack = intent.getSerializableExtra("EXTRA_URL_BACK") as UrlBack

        val toolBar = findViewById<Toolbar>(R.id.web_payment_toolbar)
        toolBar.setNavigationOnClickListener { finish() }

        progressBar = findViewById(R.id.payment_progress_bar)
        val orderWebView = findViewById<NorneNoWebView>(R.id.payment_d3s_view)
        orderWebView.doPayment(url, urlBack, PaymentListener())
    }

    override fun injectDI() {
        (application as Globals).appComponent.inject(this)
    }

    private inner class PaymentListener : NorneNoWebView.Listener {

        override fun onCompleted() {
            finishWithOk()
        }

        override fun onFailed() {
            finishWithCancelled()
        }

        override fun onStarted() {
            progressBar.visible()
        }

        override fun onLoadingProgressChanged(progress: Int) {
            // Values 0 and 100 hide the bar, so it disappears once loading reaches 100; any value
            // from 1 to 99, such as 50, shows it.
            if (progress !in 1..99) {
                progressBar.gone()
            } else {
                progressBar.visible()
            }
        }
    }

    companion object {

        fun startActivityForResult(fragment: Fragment, transactionId: Int, urlBack: UrlBack, requestCode: Int) {
            // With transaction id 42 this gives the stored base URL followed by
            // /payments/?transaction_id=42.
            val url = "${SharedPrefUtil.getUrl(fragment.activity)}/payments/?transaction_id=$transactionId"
            val intent = Intent(fragment.activity, WebPaymentActivity::class.java)
            intent.putExtra("EXTRA_URL", url)
            // Sent as Serializable; onCreate reads it back with getSerializableExtra.
            intent.putExtra("EXTRA_URL_BACK", urlBack)
            // The result is delivered to this fragment with the given requestCode.
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
