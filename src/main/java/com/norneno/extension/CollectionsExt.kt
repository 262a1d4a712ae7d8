/*
 * Emptiness checks on nullable collections, where null counts as empty.
 */
package com.norneno.extension

fun <E> Collection<E>?.isNullOrEmpty(): Boolean {
    return this == null || this.isEmpty()
}

fun <E> Collection<E>?.isNotEmpty(): Boolean {
    return !this.isNullOrEmpty()
}
