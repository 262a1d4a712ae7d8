/*
 * Reports whether a RecyclerView adapter currently holds zero items.
 */
package com.norneno.extension

import android.support.v7.widget.RecyclerView

fun RecyclerView.Adapter<*>.isEmpty(): Boolean {
    return itemCount == 0
}
