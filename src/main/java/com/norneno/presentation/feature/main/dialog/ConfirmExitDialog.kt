/*
 * Asks before leaving whether the basket may be cleared; action runs only on the positive button,
 * while the negative button only dismisses. The dialog is built once in the constructor.
 */
package com.norneno.presentation.feature.main.dialog

import android.app.Dialog
import android.content.Context
import android.support.v7.app.AlertDialog

import com.norneno.R

class ConfirmExitDialog(context: Context, action: () -> Unit) {

    private val dialog: Dialog = with(AlertDialog.Builder(context)) {
        setTitle(R.string.app_name)
        setMessage(R.string.basket_clear_before_exit)
        setPositiveButton(R.string.general_yes) { _, _ -> action() }
        setNegativeButton(R.string.general_no, null)
        create()
    }

    fun show() {
        dialog.show()
    }
}
