/*
 * Wraps a yes/no AlertDialog that is built once in the constructor. Each button forwards to
 * whatever Listener is set at the moment of the click.
 */
package com.norneno.presentation.feature.basket.dialog

import android.app.Dialog
import android.content.Context
import android.support.v7.app.AlertDialog
import com.norneno.R

class ConfirmClearBasket(context: Context) {
    /**
     * This can be assigned after construction. If it is still null when a button is tapped, the
     * click is ignored.
     */
    var listener: Listener? = null

    private val dialog: Dialog

    init {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.app_name)
        builder.setMessage(R.string.basket_clean_confirm)
        builder.setPositiveButton(R.string.general_yes) { _, _ ->
            listener?.onPositiveClick()
        }
        builder.setNegativeButton(R.string.general_no) { _, _ ->
            listener?.onNegativeClick()
        }

        dialog = builder.create()
    }

    fun show() {
        dialog.show()
    }

    interface Listener {
        fun onPositiveClick()
        fun onNegativeClick()
    }
}
