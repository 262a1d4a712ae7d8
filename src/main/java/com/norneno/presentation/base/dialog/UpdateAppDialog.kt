/*
 * Shows a message with one refresh button that dismisses the dialog and opens the app's Google
 * Play page through an ACTION_VIEW intent built from the package name. The isForce flag, fixed at
 * construction, decides each time show() runs whether Back and outside touches may close the
 * dialog.
 */
package com.norneno.presentation.base.dialog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import android.widget.Toast
import com.norneno.R
import com.norneno.domain.managers.CrashlyticsManager

/**
 * Диалог для показа сообщения с редиректом на страничку приложения в Google Play
 */
class UpdateAppDialog : AbsDialog {

    private val isForce: Boolean

    constructor(context: Context, message: String, isForce: Boolean) : super(context, message) {
        this.isForce = isForce
    }

    constructor(context: Context, @StringRes messageResId: Int, isForce: Boolean)
            : super(context, context.getString(messageResId)) {
        this.isForce = isForce
    }

    override fun show() {
        // With isForce = true this passes false, so Back and outside touches do not close the
        // dialog and only its button does.
        dialog.setCancelable(!isForce)
        dialog.setCanceledOnTouchOutside(!isForce)
        super.show()
    }

    override fun initButtons(builder: AlertDialog.Builder) {
        builder.setPositiveButton(R.string.general_refresh) { dialogInterface, _ ->
            dialogInterface.dismiss()
            // A null or empty package name would build a store URL with no id, so the store is not
            // opened in that case.
            if (!context.packageName.isNullOrEmpty()) {
                openGooglePlay(context)
            }
        }
    }

    private fun openGooglePlay(context: Context) {
        try {
            val url = "https://play.google.com/store/apps/details?id=" + context.packageName
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            CrashlyticsManager.logThrowable(e)
            Toast.makeText(context, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()

        }
    }
}
