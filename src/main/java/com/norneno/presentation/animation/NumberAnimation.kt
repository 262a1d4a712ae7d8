package com.norneno.presentation.animation

import android.animation.ValueAnimator
import com.norneno.extension.isInteger
import com.norneno.presentation.base.view.CostTextView
import java.util.WeakHashMap

/**
 * Counts the amount of a CostTextView from the value it shows to the new one. A new value for
 * the same view stops the running count first, so the last value always wins.
 */
object NumberAnimation {

    private const val DURATION = 500L

    private val animators = WeakHashMap<CostTextView, ValueAnimator>()

    fun animationNumber(view: CostTextView, value: Double) {
        animators.remove(view)?.cancel()
        val start = view.cost
        if (start == value) {
            view.setCost(value)
            return
        }
        // Whole targets count in whole steps, so no decimals flash by on the way.
        val isWholeSteps = value.isInteger && start.isInteger
        val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION)
        animator.addUpdateListener {
            val fraction = it.animatedFraction
            val current = start + (value - start) * fraction
            view.setCost(when {
                fraction >= 1f -> value
                isWholeSteps -> Math.round(current).toDouble()
                else -> current
            })
        }
        animators[view] = animator
        animator.start()
    }
}
