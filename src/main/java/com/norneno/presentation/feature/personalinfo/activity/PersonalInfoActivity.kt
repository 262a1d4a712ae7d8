/*
 * Launches and hosts the order form screen. The companion helper puts the pickup-mode flag into
 * the intent and starts the activity for a result. onCreate reads that flag back and passes it to
 * the fragment it adds under the fragment's tag.
 */
package com.norneno.presentation.feature.personalinfo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.norneno.R
import com.norneno.domain.Globals
import com.norneno.presentation.base.activity.NorneNoBaseActivity
import com.norneno.presentation.feature.personalinfo.fragment.PersonalInfoFragment

/**
 * The starter and onCreate must use this same key, or the flag is read as false.
 */
private const val EXTRA_PICKUP_MODE = "EXTRA_PICKUP_MODE"

/**
 * Hosts the order form. Finishes with RESULT_OK once the order is sent and the basket cleared.
 */
class PersonalInfoActivity : NorneNoBaseActivity() {

    companion object {
        /**
         * The requestCode is returned to the caller's onActivityResult.
         */
        fun startActivityForResult(activity: Activity, isPickupModeActive: Boolean, requestCode: Int) {
            val intent = Intent(activity, PersonalInfoActivity::class.java)
            intent.putExtra(EXTRA_PICKUP_MODE, isPickupModeActive)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * The cast throws if the application object is not Globals.
     */
    override fun injectDI() {
        (application as Globals).appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame_layout)

        // If the activity is started without the extra, pickup mode is off.
        val isPickupModeActive = intent.getBooleanExtra(EXTRA_PICKUP_MODE, false)
        addFragment(PersonalInfoFragment.TAG) { PersonalInfoFragment.newInstance(isPickupModeActive) }
    }
}
