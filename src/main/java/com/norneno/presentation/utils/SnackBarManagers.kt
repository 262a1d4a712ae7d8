/*
 * Queues snackbars so that only one shows at a time. The head of the list is the one on screen,
 * and each snackbar's dismiss callback removes the head and shows the next.
 */
package com.norneno.presentation.utils

import android.support.design.widget.BaseTransientBottomBar
import android.support.design.widget.Snackbar

object SnackBarManagers {
    private val queue = ArrayList<Snackbar>()

    fun show(snackbar: Snackbar) {
        addSnackBar(snackbar)

        // A size of 1 means nothing was showing, so the new snackbar shows at once.
        if (queue.size == 1) {
            queue[0].show()
        }
    }

    private fun addSnackBar(snackbar: Snackbar) {
        // Shows the next queued snackbar once this one is dismissed
        snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                showNextSnackBar()
            }
        })
        queue.add(snackbar)
    }

    internal fun showNextSnackBar() {
        if (queue.isNotEmpty()) {
            // With a queue of A and B, dismissing A removes it and shows B.
            queue.removeAt(0)
            if (queue.isNotEmpty()) {
                queue[0].show()
            }
        }
    }
}
