package com.norneno.server

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.norneno.data.ws.network.MAIN_URL_PROPERTY
import com.norneno.data.ws.services.NorneNoSpiceService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Instant

/**
 * The app's host under Robolectric: points the app at a backend, binds RoboSpice's service (which
 * Robolectric does not bind by itself), opens the launcher activity from the manifest and waits,
 * looping the main looper, until a screen has loaded.
 */
object AppHost {

    /**
     * The Android SDK the app runs on (the android-all jar of the build).
     */
    const val SDK = 35

    private const val STEP_MS = 25L
    private const val SETTLE_MS = 600L

    /**
     * The app reads its base url from this system property.
     */
    @JvmStatic
    fun useBackend(url: String) {
        System.setProperty(MAIN_URL_PROPERTY, url)
    }

    /**
     * Call before building an activity: a RoboSpice request then reaches its service.
     */
    @JvmStatic
    @JvmOverloads
    fun bindSpiceService(app: Application = RuntimeEnvironment.getApplication()) {
        val service = Robolectric.setupService(NorneNoSpiceService::class.java)
        val binder = service.onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, NorneNoSpiceService::class.java), binder
        )
    }

    /**
     * The MAIN/LAUNCHER activity of the manifest.
     */
    @JvmStatic
    fun launcherIntent(app: Application = RuntimeEnvironment.getApplication()): Intent =
        app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: throw IllegalStateException("The manifest has no launcher activity")

    /**
     * Binds the spice service, opens the launcher activity and waits for its content; when the
     * activity hands over to another one (e.g. a saved location goes straight to the main screen),
     * that one is opened and waited for instead. Returns the activity on screen.
     */
    @JvmStatic
    @JvmOverloads
    fun launch(timeoutMs: Long = 20_000): Activity {
        val app = RuntimeEnvironment.getApplication()
        bindSpiceService(app)
        return open(launcherIntent(app), timeoutMs)
    }

    /**
     * Builds the intent's activity, waits for its content and follows a hand-over to another
     * activity.
     */
    @JvmStatic
    @JvmOverloads
    fun open(intent: Intent, timeoutMs: Long = 20_000): Activity {
        var activity = build(intent)
        waitForContent(activity, timeoutMs)
        repeat(3) {
            if (!activity.isFinishing) return activity
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return activity
            activity = build(next)
            waitForContent(activity, timeoutMs)
        }
        return activity
    }

    @Suppress("UNCHECKED_CAST")
    private fun build(intent: Intent): Activity {
        val className = intent.component?.className ?: throw IllegalArgumentException("No activity in $intent")
        val activityClass = Class.forName(className) as Class<Activity>
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }

    @JvmStatic
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Loops the main looper with short sleeps (background work such as RoboSpice requests runs
     * meanwhile) until the condition holds; false on timeout.
     */
    @JvmStatic
    fun waitFor(timeoutMs: Long, condition: () -> Boolean): Boolean {
        val end = nowMs() + timeoutMs
        while (true) {
            idle()
            if (condition()) return true
            if (nowMs() > end) return false
            Thread.sleep(STEP_MS)
        }
    }

    /**
     * Waits until the screen shows no progress bar and its texts have stayed the same for a
     * moment; false on timeout.
     */
    @JvmStatic
    @JvmOverloads
    fun waitForContent(activity: Activity, timeoutMs: Long = 20_000): Boolean {
        var last: List<String>? = null
        var stableSince = nowMs()
        return waitFor(timeoutMs) {
            val texts = visibleTexts(activity)
            val now = nowMs()
            if (texts != last || hasVisibleProgress(activity.window.decorView)) {
                last = texts
                stableSince = now
            }
            texts.isNotEmpty() && now - stableSince >= SETTLE_MS
        }
    }

    /**
     * Wall-clock time: Robolectric may stand in a paused clock for System.nanoTime and
     * currentTimeMillis in the code it loads.
     */
    private fun nowMs(): Long = Instant.now().toEpochMilli()

    private fun hasVisibleProgress(view: View): Boolean {
        if (!view.isShown) return false
        if (view is ProgressBar) return true
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                if (hasVisibleProgress(view.getChildAt(i))) return true
            }
        }
        return false
    }

    /**
     * The texts of the shown TextViews (buttons and fields included), in layout order.
     */
    @JvmStatic
    fun visibleTexts(activity: Activity): List<String> = visibleTexts(activity.window.decorView)

    @JvmStatic
    fun visibleTexts(view: View): List<String> {
        val texts = ArrayList<String>()
        collectTexts(view, texts)
        return texts
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView) {
            val text = view.text?.toString()?.trim()
            if (!text.isNullOrEmpty()) texts.add(text)
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
        }
    }

    /**
     * The texts of the dialog on screen, or an empty list when none shows.
     */
    @JvmStatic
    fun dialogTexts(): List<String> {
        val dialog = ShadowDialog.getLatestDialog() ?: return emptyList()
        if (!dialog.isShowing) return emptyList()
        return visibleTexts(dialog.window!!.decorView)
    }

    /**
     * Draws the activity's window into a PNG file (needs @GraphicsMode(NATIVE)).
     */
    @JvmStatic
    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        if (view.width == 0 || view.height == 0) {
            val metrics = activity.resources.displayMetrics
            view.measure(
                View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
            )
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
