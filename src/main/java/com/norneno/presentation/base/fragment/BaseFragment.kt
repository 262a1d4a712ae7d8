/*
 * Base for the app's fragments. onCreate injects dependencies through the subclass's injectDi and
 * retains the instance. onStart and onStop attach and detach the shared controller and report
 * screen start and stop to analytics. onResume sends the user back to the location screen when
 * stored preferences ask for a forced location update. Activity launches that find no handler are
 * logged and shown as a toast rather than thrown, and subclasses overriding the @CallSuper
 * lifecycle methods must call super to keep this order.
 */
package com.norneno.presentation.base.fragment

import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.app.Activity
import android.support.annotation.CallSuper
import android.widget.Toast
import com.norneno.R
import com.norneno.analytics.GeneralAnalytics
import com.norneno.data.SharedPrefUtil
import com.norneno.domain.Basket
import com.norneno.domain.Globals
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.managers.CrashlyticsManager
import com.norneno.presentation.feature.locations.activity.LocationActivity
import javax.inject.Inject

abstract class BaseFragment : Fragment() {
    @Inject
    lateinit var basket: Basket

    @Inject
    lateinit var norneNoController: NorneNoController

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before onStart, which uses the lateinit norneNoController; reading it
        // uninjected throws.
        injectDi((activity.application as Globals).appComponent)
        super.onCreate(savedInstanceState)
        // retainInstance keeps this fragment object, and with it the injected fields, across
        // activity re-creation on configuration changes.
        retainInstance = true
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        GeneralAnalytics.trackStartScreen(this)
        norneNoController.attach(activity)
    }

    @CallSuper
    override fun onStop() {
        // Teardown runs in the reverse order of onStart: the controller is detached first and
        // super is called last.
        norneNoController.detach()
        GeneralAnalytics.trackStopScreen(this)
        super.onStop()
    }

    override fun startActivity(intent: Intent) {
        try {
            super.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            CrashlyticsManager.logThrowable(e)
            Toast.makeText(activity, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()
        }
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        try {
            super.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            CrashlyticsManager.logThrowable(e)
            Toast.makeText(activity, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()
        }
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        // Subclasses of BaseLocationFragment skip this check; every other fragment runs it on each
        // resume.
        if (this !is BaseLocationFragment) {
            checkIsNeedForceUpdateLocation(activity)
        }
    }

    private fun checkIsNeedForceUpdateLocation(activity: Activity) {
        // When the stored flag is set, all settings are reset, the location screen is started as
        // top and the current activity finishes, so the user lands on the location screen.
        if (SharedPrefUtil.isNeedForceUpdateLocation(activity)) {
            norneNoController.resetAllSettings()
            Toast.makeText(activity, R.string.error_old_locations, Toast.LENGTH_LONG).show()
            LocationActivity.startActivityAsTop(activity)
            activity.finish()
        }
    }

    /**
     * Called from onCreate before super.onCreate; implementations must fill at least
     * norneNoController, which onStart reads.
     */
    protected abstract fun injectDi(appComponent: AppComponent)

    protected fun restartApplication() {
        // The IllegalArgumentException is only logged as a crash-report marker for the restart; it
        // is never thrown.
        CrashlyticsManager.logThrowable(IllegalArgumentException("RestartApplication"))
        norneNoController.resetAllSettings()
        LocationActivity.startActivityAsTop(activity)
        activity.finish()
    }
}
