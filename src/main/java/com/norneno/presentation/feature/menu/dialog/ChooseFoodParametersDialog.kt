/*
 * Shows a list dialog of the given parameters' descriptions and passes the tapped row's index,
 * which is also the position in that list, to an optional listener.
 */
package com.norneno.presentation.feature.menu.dialog

import android.app.Dialog
import android.content.Context
import android.support.v7.app.AlertDialog
import com.norneno.data.dto.foods.FoodParameter

class ChooseFoodParametersDialog(context: Context, parameters: List<FoodParameter>) {

    private val dialog: Dialog

    var listener: ((Int) -> Unit)? = null

    init {
        val items = parameters.map { it.description }.toTypedArray()

        val builder = AlertDialog.Builder(context)

        // The listener is read at click time, so a listener assigned after construction still
        // receives the tap.
        builder.setItems(items) { _, which ->
            listener?.invoke(which)
        }

        // builder.show() both creates and displays the dialog, so it is already on screen when the
        // constructor returns.
        dialog = builder.show()
    }

    fun show() = dialog.show()
}
