/*
 * Counter row for one modifier: the plus and minus views forward taps to the listener, and plus
 * also passes the category's modifiers. updateField shows the count and enables minus only above
 * zero. It reads views that findViews assigns, so findViews must run first, or the lateinit access
 * throws.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.norneno.R

/**
 * Modifier row with a counter, for groups where a modifier can be taken several times.
 * A change redraws only this row.
 */
class ModifierItemView @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null,
                                                 @AttrRes defStyleAttr: Int = 0) :
        AbsModifierView(context, attrs, defStyleAttr) {

    private lateinit var plusView: View
    private lateinit var minusView: View
    private lateinit var countTextView: TextView

    override fun findViews() {
        plusView = findViewById(R.id.counter_plus)
        minusView = findViewById(R.id.counter_minus)
        countTextView = findViewById(R.id.counter_count)

        plusView.setOnClickListener { listener?.onPlusClick(categoryModifiers, modifier, notifyListener) }
        minusView.setOnClickListener { listener?.onMinusClick(modifier, notifyListener) }
    }

    override fun updateField() {
        countTextView.text = modifier.count.toString()
        // At count 0 the minus view is disabled, so this row offers no decrement.
        minusView.isEnabled = modifier.count > 0
    }
}
