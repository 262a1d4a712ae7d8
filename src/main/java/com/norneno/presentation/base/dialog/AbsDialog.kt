package com.norneno.presentation.base.dialog

import android.app.Dialog
import android.content.Context
import android.support.v7.app.AlertDialog
import com.norneno.R

/**
 * A support AlertDialog with the app name as title and the given message. The dialog is built in
 * the constructor: subclasses add their buttons in initButtons and may set it up in initDialog.
 */
abstract class AbsDialog(protected val context: Context, message: String) {

    protected val dialog: Dialog

    init {
        val builder = AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
        initButtons(builder)
        dialog = builder.create()
        initDialog(dialog)
    }

    protected abstract fun initButtons(builder: AlertDialog.Builder)

    protected open fun initDialog(dialog: Dialog) {
    }

    open fun show() {
        dialog.show()
    }
}
