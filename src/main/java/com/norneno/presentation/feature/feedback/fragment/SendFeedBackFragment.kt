/*
 * Runs the screen where the user writes feedback, picks a type, optionally attaches a gallery
 * image, and sends it. onViewCreated wires the SendFeedbackView click actions. Send validates the
 * input and then calls sendFeedback. The image action asks for storage read permission through
 * Dexter and, when granted, opens a picker whose result arrives in onActivityResult. A valid
 * picked file is kept in imageFile, which later decides which command sendFeedback runs. Outcomes
 * return through ErrorLoadCallback: a successful response closes the activity, while failures show
 * a snackbar notice.
 */
package com.norneno.presentation.feature.feedback.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.support.annotation.StringRes
import android.support.design.widget.Snackbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norneno.R
import com.norneno.analytics.eventprovider.FeedBackEvents
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.ws.response.SendFeedBackResponse
import com.norneno.domain.background.callback.ErrorLoadCallback
import com.norneno.domain.command.SendFeedBackCommand
import com.norneno.domain.command.SendFeedbackWithImageCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.dialog.MessageDialog
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.feature.feedback.view.SendFeedbackView
import com.norneno.presentation.utils.ImageUtils
import com.norneno.presentation.utils.SnackBarManagers
import com.norneno.uikit.snakbar.ExtendedSnackBar
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.karumi.dexter.listener.single.CompositePermissionListener
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener
import com.octo.android.robospice.persistence.exception.SpiceException

import java.io.File

/**
 * onActivityResult compares against this code to tell the picker's result apart from other
 * results, which go to super.
 */
private const val ATTACH_IMAGE_REQUEST_CODE = 146
private const val TYPE_IMAGE = "image/*"

class SendFeedBackFragment : BaseFragment() {

    companion object {

        val TAG: String = SendFeedBackFragment::class.java.canonicalName!!

        fun newInstance(): SendFeedBackFragment {
            return SendFeedBackFragment()
        }
    }

    private lateinit var view: SendFeedbackView
    /**
     * Stays null until a valid image is picked. A later failed pick leaves the earlier file in
     * place, and a non-null value makes sendFeedback use the image command.
     */
    private var imageFile: File? = null

    override fun injectDi(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_send_feedback, container, false)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        // The root of fragment_send_feedback must be a SendFeedbackView; sendFeedback also uses
        // it as the IProgress.
        view = rootView as SendFeedbackView
        // Navigation finishes the whole host activity, not just this fragment.
        view.setNavigationClickAction { activity.finish() }
        view.setSendClickAction { text, feedBackType ->
            FeedBackEvents.clickSendFeedBack()
            // Checks run in order, so empty text with no type selected shows only
            // feedback_empty_message. The type check is reached only once there is text.
            when {
                text.isEmpty() -> showNotice(R.string.feedback_empty_message)
                feedBackType == null ->  showNotice(R.string.feedback_none_type)
                else -> sendFeedback(text, feedBackType)
            }
        }
        view.setImageClickAction {
            checkPermissionStorage(rootView)
        }
    }

    /**
     * Dexter checks the permission on every image click, so the picker opens each time the
     * permission is granted.
     */
    private fun checkPermissionStorage(view: View) {
        val checkListener = object : BasePermissionListener() {
            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                super.onPermissionGranted(response)
                showFileChooser()
            }
        }
        // view.rootView is the top of the view hierarchy, so the denial snackbar is attached there
        // rather than to the fragment's own view.
        val rootView = view.rootView as ViewGroup
        val permissionsListener = SnackbarOnDeniedPermissionListener.Builder.with(rootView, R.string.permission_snackbar_message)
                .withOpenSettingsButton(R.string.permission_snackbar_button)
                .build()

        // The composite listener sends each result to both listeners. On denial the first one
        // shows a snackbar with a settings button; on grant the second one opens the picker.
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(CompositePermissionListener(permissionsListener, checkListener))
                .check()
    }

    private fun sendFeedback(text: String, type: FeedBackType) {
        val callback = ErrorLoadCallback<SendFeedBackResponse>(activity)
        callback.setProgress(view)
        // A notice appears only when the error is a SpiceException; this handler shows nothing for
        // any other error type.
        callback.setOnError {
            FeedBackEvents.finishSendFeedBackFailure()
            if (it is SpiceException) {
                showNotice(R.string.error_send_feedback, isNeedAction = true)
            }
        }
        // The success event is logged whenever a response arrives, even when the response reports
        // isSuccess false.
        callback.setOnSuccess {
            FeedBackEvents.finishSendFeedBackSuccess()
            if (it.isSuccess) {
                activity.finish()
            } else {
                showNotice(R.string.error_send_feedback, isNeedAction = true)
            }
        }
        if (imageFile != null) {
            norneNoController.execute(SendFeedbackWithImageCommand(activity, text, type, imageFile!!), callback)
        } else {
            norneNoController.execute(SendFeedBackCommand(activity, text, type), callback)
        }
    }

    /**
     * When isNeedAction is true, the snackbar gets an action that dismisses it and shows the same
     * text in a MessageDialog.
     */
    private fun showNotice(@StringRes textResId: Int, isNeedAction: Boolean = false) {
        val extendedSnackBar = ExtendedSnackBar(activity, textResId, Snackbar.LENGTH_LONG)
        if (isNeedAction) {
            extendedSnackBar.setAction(R.string.general_showing) {
                extendedSnackBar.dismiss()
                MessageDialog(activity, textResId).show()
            }
        }
        SnackBarManagers.show(extendedSnackBar.getSnackBar())
    }

    private fun showFileChooser() {
        // ACTION_PICK on the external images collection, with the MIME type narrowed to images.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = TYPE_IMAGE
        startActivityForResult(intent, ATTACH_IMAGE_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code, or a cancelled pick with this code, is passed to super
        // unchanged.
        if (requestCode == ATTACH_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // With no returned URI or an unreadable picture, the earlier imageFile stays as it was.
            if (data != null && data.data != null) {
                val file = ImageUtils.getImageFileFromContentURI(activity, data.data)
                // A null result or a path that is not a regular file counts as a failed
                // attachment, shown with the dialog action.
                if (file == null || !file.isFile) {
                    showNotice(R.string.error_adding_image, true)
                } else {
                    imageFile = file
                    // The preview uses the picked content URI string, while imageFile holds the
                    // file that ImageUtils resolved from it.
                    view.setImageUrl(data.dataString)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
