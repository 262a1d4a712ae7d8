/*
 * Opens the details of one past order passed in the intent and places the details fragment in the
 * frame layout.
 */
package com.norneno.presentation.feature.history.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.norneno.R
import com.norneno.data.dto.history.Order
import com.norneno.domain.Globals
import com.norneno.presentation.base.activity.NorneNoBaseActivity
import com.norneno.presentation.feature.history.fragment.HistoryOrderDetailsFragment

/**
 * Intent key under which the order travels as a Serializable extra.
 */
private const val EXTRA_ORDER = "EXTRA_ORDER"

/**
 * Shows one past order. Finishes with RESULT_OK after the order was repeated into the basket.
 */
class HistoryOrderDetailsActivity : NorneNoBaseActivity() {

    companion object {
        /**
         * Started for result, so the caller learns through requestCode when the order was
         * repeated.
         */
        fun startActivityForResult(activity: Activity, order: Order, requestCode: Int) {
            val intent = Intent(activity, HistoryOrderDetailsActivity::class.java)
            intent.putExtra(EXTRA_ORDER, order)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun injectDI() {
        (application as Globals).appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame_layout)

        // A missing extra, or one that is not an Order, closes the screen without adding the
        // fragment.
        val order = intent.getSerializableExtra(EXTRA_ORDER) as? Order
        if (order == null) {
            finish()
        } else {
            addFragment(HistoryOrderDetailsFragment.TAG) { HistoryOrderDetailsFragment.newInstance(order) }
        }
    }
}
