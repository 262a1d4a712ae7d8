package com.fensanix.sdk

/**
 * Shown while the chat page loads, hidden once it has finished.
 */
interface IProgressLoad {
    fun show()
    fun hide()
}
