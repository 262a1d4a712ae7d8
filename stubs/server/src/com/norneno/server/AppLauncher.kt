package com.norneno.server

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Run by RunApp (not a test of the suite): opens the app's launcher activity against the backend
 * named by the norneno.main.url system property, prints what the screen shows and saves a
 * screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [AppHost.SDK], qualifiers = "w360dp-h640dp-mdpi")
class AppLauncher {

    @Test
    fun openLauncherActivity() {
        val activity = AppHost.launch()
        println("Screen: ${activity.javaClass.simpleName}")
        AppHost.visibleTexts(activity).forEach { println("  $it") }
        val dialog = AppHost.dialogTexts()
        if (dialog.isNotEmpty()) {
            println("Dialog:")
            dialog.forEach { println("  $it") }
        }
        val file = File(SCREENSHOT)
        AppHost.screenshot(activity, file)
        println("Screenshot: ${file.absolutePath}")
    }

    companion object {
        const val SCREENSHOT = "target/screenshot.png"
    }
}
