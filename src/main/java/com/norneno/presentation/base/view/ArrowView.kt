/*
 * Turns the arrow between 0 and 180 degrees, either at once or animated over 300 ms from its
 * current angle.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.widget.ImageView

private const val ANIMATION_DURATION = 300L
private const val ANGLE_COLLAPSED = 0f
private const val ANGLE_EXPANDED = 180f

/**
 * An arrow at rest for a collapsed row and turned over for an expanded one.
 */
class ArrowView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    fun setRotationArrow(isExpanded: Boolean) {
        // A turn still running would otherwise go on and overwrite the angle set here.
        animate().cancel()
        rotation = getAngle(isExpanded)
    }

    fun startAnimationArrow(isExpanded: Boolean) {
        // Starting again mid-turn runs on from the current angle.
        animate().rotation(getAngle(isExpanded))
                .setDuration(ANIMATION_DURATION)
                .start()
    }

    private fun getAngle(isExpanded: Boolean) = if (isExpanded) ANGLE_EXPANDED else ANGLE_COLLAPSED
}
