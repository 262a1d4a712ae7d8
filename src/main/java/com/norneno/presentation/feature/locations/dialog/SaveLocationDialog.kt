/*
 * Wraps an alert that confirms a saved location and runs a caller-supplied step when its positive
 * button is pressed.
 */
package com.norneno.presentation.feature.locations.dialog

import android.content.Context
import android.support.v7.app.AlertDialog

import com.norneno.R

class SaveLocationDialog(context: Context) {

    private val dialog = AlertDialog.Builder(context)
        .apply {
            setTitle(R.string.app_name)
            setMessage(R.string.locations_saved_location)
            setPositiveButton(R.string.general_next) { _, _ -> action.invoke() }
        }.create()

    /**
     * The button lambda reads this at click time, so it may be set after construction. It must be
     * set before the tap, or an UninitializedPropertyAccessException is thrown.
     */
    lateinit var action: () -> Unit

    fun show() {
        dialog.show()
    }

}
