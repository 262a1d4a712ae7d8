package com.norneno.presentation.base.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.norneno.extension.gone
import com.norneno.extension.visible

/**
 * A centred ProgressBar over the screen part it covers. While shown it takes the touches, so the
 * content beneath cannot be used during a load.
 */
class ProgressView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IProgress {

    init {
        isClickable = true
        addView(ProgressBar(context), LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        ))
    }

    override fun showProgress() = visible()

    override fun hideProgress() = gone()
}
