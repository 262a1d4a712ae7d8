package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet

/**
 * Modifier row with a radio mark, for groups where only one modifier can be chosen.
 * Behaves as the check row; the group rule is applied when the modifier is added.
 */
class ModifierRadioItemView @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet? = null,
                                                      @AttrRes defStyleAttr: Int = 0) :
        ModifierCheckItemView(context, attrs, defStyleAttr)
