/*
 * Shortcuts for setting view visibility, plus lazy view lookups by id for activities and views.
 */
package com.norneno.extension

import android.app.Activity
import android.support.annotation.IdRes
import android.view.View
import kotlin.Lazy
import kotlin.LazyThreadSafetyMode

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * The lookup runs on first read of the delegate, so the layout must be in place by then. The cast
 * is unchecked, so a wrong type fails where the value is used.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Activity.bind(@IdRes idRes: Int): Lazy<T> = unsafeLazy { findViewById<View>(idRes) as T }

@Suppress("UNCHECKED_CAST")
fun <T> View.bind(@IdRes idRes: Int): Lazy<T> = unsafeLazy { findViewById<View>(idRes) as T }

/**
 * NONE mode skips locking, so reads must stay on one thread.
 */
private fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
