/*
 * Tests the feedback section: the list pages through the entries the backend holds, and the form
 * checks its input, attaches a photo and posts. setUp starts a fresh server and saves the location
 * through OrderTestHost, and tearDown stops the server. The test runs in native graphics mode, so
 * Bitmap.compress writes a real PNG for the gallery to return.
 */
package com.norneno.presentation.feature.feedback

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.google.gson.JsonObject
import com.norneno.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.OrderTestHost
import com.norneno.presentation.feature.OrderTestHost.notice
import com.norneno.presentation.feature.OrderTestHost.waitFor
import com.norneno.server.AppHost
import com.norneno.server.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [AppHost.SDK])
class FeedbackTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        OrderTestHost.saveLocation(server)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun reviewsArePagedAndANewOneIsSentWithAPhoto() {
        // Adds entries with ids 4 to 12 to the existing ones, 12 in all.
        server.updateData { data ->
            val reviews = data.getAsJsonObject("branches").getAsJsonObject("101").getAsJsonArray("feedbacks")
            (4..12).forEach { id ->
                reviews.add(JsonObject().apply {
                    addProperty("id", id); addProperty("name", "Гость $id"); addProperty("text", "Отзыв $id")
                    addProperty("type", "POSITIVE"); addProperty("date", "2024-03-10 10:00:00"); addProperty("image", "")
                })
            }
        }
        val main = OrderTestHost.openMain(MenuTypeItem.FEEDBACK)
        val list = main.findViewById<RecyclerView>(R.id.list_feedback)
        assertTrue(waitFor { list.adapter!!.itemCount == 12 })
        // The first page of 10 covers ids 12 down to 3, so the next page is asked for with
        // last_id=3.
        assertTrue(server.requests().any { it.startsWith("GET /api/feedbacks") && "last_id=3" in it && "limit=10" in it })
        // The newest entry, by id, is listed first.
        assertEquals("Гость 12", AppHost.visibleTexts(list)[0])

        main.findViewById<View>(R.id.fab_to_send_feedback).performClick()
        // The button starts the form activity, and the started intent is opened as a real
        // activity.
        val form = AppHost.open(shadowOf(main).nextStartedActivity)
        val send = form.findViewById<View>(R.id.feedback_send)
        // Sending with no text only shows a notice. notice then lets it run out, so that the next
        // notice can show.
        send.performClick()
        assertEquals(form.getString(R.string.feedback_empty_message), notice(form))
        form.findViewById<EditText>(R.id.feedback_text).setText("Всё привезли вовремя")
        send.performClick()
        assertEquals(form.getString(R.string.feedback_none_type), notice(form))
        // Chooses the positive type, after which the form asks for nothing more before sending.
        form.findViewById<View>(R.id.button_positive).performClick()
        attachPhoto(form)
        // A file that is no picture is refused, and the photo picked before stays.
        attachPhoto(form, picture = false)
        // The last two texts on the form are the error for the refused file, then the
        // general_showing string.
        assertEquals(listOf(R.string.error_adding_image, R.string.general_showing).map { form.getString(it) }, AppHost.visibleTexts(form).takeLast(2))
        send.performClick()
        // The form finishes itself once the post has gone through.
        assertTrue(waitFor { form.isFinishing })
        // Exactly one entry has reached the server, with the text, the type and a stored image
        // name.
        val feedback = server.feedbacks().single()
        assertEquals("Всё привезли вовремя" to "POSITIVE", feedback.text to feedback.type)
        assertNotNull(feedback.imageName)
    }

    /**
     * The tap asks for the storage permission (granted) and opens the gallery, which answers with
     * a picture, or with a text file.
     */
    private fun attachPhoto(form: Activity, picture: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        // The permission is granted before the tap, so its request resolves at once and the picker
        // opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        form.findViewById<View>(R.id.feedback_attach_image).performClick()
        AppHost.idle()
        // Takes the gallery intent the form started for a result.
        val picker = shadowOf(form).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        val file = File(app.cacheDir, if (picture) "picture.png" else "notes.txt")
        file.outputStream().use {
            // Writes either an 8 by 8 PNG or a few bytes of plain text, so the form gets a picture
            // or a file it must refuse.
            if (picture) Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) else it.write("no picture".toByteArray())
        }
        // Answers the picker with the file's Uri as data, as a gallery would.
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        AppHost.idle()
    }
}
