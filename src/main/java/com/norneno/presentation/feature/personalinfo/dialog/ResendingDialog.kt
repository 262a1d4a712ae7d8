/*
 * Wraps an alert that offers to resend the order. Repeat dismisses it and runs action, and Cancel
 * only closes it.
 */
package com.norneno.presentation.feature.personalinfo.dialog

import android.app.Dialog
import android.content.Context
import android.support.v7.app.AlertDialog

import com.norneno.R

class ResendingDialog(context: Context) {

    private val dialog: Dialog = AlertDialog.Builder(context).run {
        setTitle(R.string.app_name)
        setMessage(R.string.personal_info_order_resend)
        setPositiveButton(R.string.general_repeat) { dialog, _ ->
            dialog.dismiss()
            action?.invoke()
        }
        setNegativeButton(R.string.general_cancel, null)
        create()
    }

    /**
     * Read only when Repeat is tapped, so it can be set after construction. If null, Repeat just
     * dismisses.
     */
    var action: (() -> Unit)? = null

    fun show() {
        dialog.show()
    }

}
