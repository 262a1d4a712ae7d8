/*
 * Spinner adapter that shows each item as a single TextView inflated from list_item_spinner. The
 * text comes from the subclass through getFormatShowingItemName. The selected view and the
 * dropdown rows share that layout, and dropdown rows get a transparent background when first
 * inflated. Recycled views are reused as they are, so the layout's root must be a TextView or the
 * cast fails.
 */
package com.norneno.presentation.base.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.norneno.R

/**
 * Базовый класс адаптера для списков с отображением в качестве TextView
 */

abstract class BaseSpinnerAdapter<T>(context: Context, data: List<T>)
    : ArrayAdapter<T>(context, R.layout.list_item_spinner, data) {

    abstract fun getFormatShowingItemName(item: T): String

    override fun getView(position: Int, oldView: View?, parentView: ViewGroup): View {
        var convertView = oldView
        if (convertView == null) {
            val inflater = LayoutInflater.from(context)
            convertView = inflater.inflate(R.layout.list_item_spinner, parentView, false)
        }

        val text = getFormatShowingItemName(getItem(position))

        val textView = convertView as TextView
        textView.text = text

        return textView
    }

    override fun getDropDownView(position: Int, oldView: View?, parentView: ViewGroup): View {
        var convertView = oldView
        if (convertView == null) {
            val inflater = LayoutInflater.from(context)
            convertView = inflater.inflate(R.layout.list_item_spinner, parentView, false)
            // This is set only on fresh inflation, so a recycled dropdown row keeps whatever
            // background it already had.
            convertView.setBackgroundColor(Color.TRANSPARENT)
        }

        val text = getFormatShowingItemName(getItem(position))

        val textView = convertView as TextView
        textView.text = text

        return textView
    }
}
