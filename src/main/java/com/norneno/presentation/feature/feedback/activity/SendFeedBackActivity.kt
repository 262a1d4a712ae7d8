/*
 * Opens the feedback screen with no extras and puts the feedback fragment into the frame layout.
 */
package com.norneno.presentation.feature.feedback.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.norneno.R
import com.norneno.domain.Globals
import com.norneno.presentation.base.activity.NorneNoBaseActivity
import com.norneno.presentation.feature.feedback.fragment.SendFeedBackFragment

/**
 * Hosts the review form; the fragment owns the toolbar and finishes this screen itself.
 */
class SendFeedBackActivity : NorneNoBaseActivity() {

    companion object {
        /**
         * Needs no arguments; the fragment is created without any either.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SendFeedBackActivity::class.java))
        }
    }

    /**
     * Assumes the application object is Globals.
     */
    override fun injectDI() {
        (application as Globals).appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame_layout)
        addFragment(SendFeedBackFragment.TAG) { SendFeedBackFragment.newInstance() }
    }
}
