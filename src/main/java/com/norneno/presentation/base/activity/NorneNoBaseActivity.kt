/*
 * Base activity that runs subclass injection, wraps the base context with
 * CalligraphyContextWrapper, and ties the injected NorneNoController to the started state: it is
 * attached in onStart and detached in onStop. Subclasses implement injectDI, which must fill
 * norneNoController before onStart reads it. A launch that finds no matching app is logged and
 * shown as a toast instead of throwing. The toolbar home button maps to back navigation, and
 * helpers finish with a result or add a fragment once per tag.
 */
package com.norneno.presentation.base.activity

import android.app.Activity
import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.Toast
import com.norneno.R
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.managers.BuggyAndroidManager
import com.norneno.domain.managers.CrashlyticsManager
import javax.inject.Inject
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

abstract class NorneNoBaseActivity : AppCompatActivity() {

    @Inject
    lateinit var norneNoController: NorneNoController

    protected abstract fun injectDI()

    @CallSuper
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, which may recreate fragments that already need
        // norneNoController.
        injectDI()
        super.onCreate(savedInstanceState)

        // Проверка на глючный Android
        if(BuggyAndroidManager.isBuggyAndroid(this)) {
            // finish only schedules closing, so subclass code after super.onCreate still runs.
            finish()
        }
    }

    @CallSuper
    public override fun onStart() {
        super.onStart()
        norneNoController.attach(this)
    }

    @CallSuper
    public override fun onStop() {
        // Detaching before super.onStop is the reverse of onStart's order, so the activity is
        // released by the controller before the framework stops it.
        norneNoController.detach()
        super.onStop()
    }

    /**
     * Only this overload and the two-argument startActivityForResult below catch
     * ActivityNotFoundException. Other launch overloads are not overridden here.
     */
    override fun startActivity(intent: Intent) {
        try {
            super.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            CrashlyticsManager.logThrowable(e)
            Toast.makeText(this, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()
        }
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        try {
            super.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            CrashlyticsManager.logThrowable(e)
            Toast.makeText(this, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's Up button is handled like the device back button, and the event is
        // reported as consumed.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    open fun finishWithOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun finishWithCancelled() {
        // The result code is 13, not Activity.RESULT_CANCELED, so callers must compare against 13.
        setResult(13)
        finish()
    }

    /**
     * Replaces the contents of frame_layout only when no fragment with this tag exists. After
     * recreation, the restored fragment is kept and creator is not called. commitAllowingStateLoss
     * lets the commit run after state is saved, but such a commit can be lost on restore.
     */
    protected fun addFragment(tag: String, creator: () -> Fragment) {
        val currentFragment = fragmentManager.findFragmentByTag(tag)
        if (currentFragment == null) {
            val fragment = creator()
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.frame_layout, fragment, tag)
                    .commitAllowingStateLoss()
        }
    }
}
