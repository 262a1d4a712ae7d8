package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.widget.CompoundButton

import com.norneno.R

/**
 * Modifier row with a check mark, for groups where each modifier is taken at most once.
 * A tap adds the modifier or removes it again.
 */
open class ModifierCheckItemView @JvmOverloads constructor(context: Context,
                                                           attrs: AttributeSet? = null,
                                                           @AttrRes defStyleAttr: Int = 0) :
        AbsModifierView(context, attrs, defStyleAttr) {

    private lateinit var checkView: CompoundButton

    override fun findViews() {
        checkView = findViewById(R.id.modifiers_check)
        setOnClickListener {
            if (modifier.count > 0) {
                listener?.onMinusClick(modifier, notifyListener)
            } else {
                listener?.onPlusClick(categoryModifiers, modifier, notifyListener)
            }
        }
    }

    override fun updateField() {
        checkView.isChecked = modifier.count > 0
    }
}
