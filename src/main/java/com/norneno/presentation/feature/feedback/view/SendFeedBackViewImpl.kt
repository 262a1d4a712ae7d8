/*
 * A custom RelativeLayout that backs the feedback screen. Callers register callbacks for
 * navigation, image and send clicks, and the view forwards each click to the matching callback.
 * When send is clicked, the view reads the current text and the checked radio button at that
 * moment and passes both to the callback. Showing and hiding progress is handed to a bound child
 * view that implements IProgress.
 */
package com.norneno.presentation.feature.feedback.view

import android.content.Context
import android.support.annotation.AttrRes
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import com.norneno.R
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.extension.bind
import com.norneno.presentation.base.view.IProgress
import com.norneno.presentation.base.view.WebImageView

class SendFeedBackViewImpl @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), SendFeedbackView {

    private val toolbar by bind<Toolbar>(R.id.toolbar_send_feedback)
    private val progressView by bind<IProgress>(R.id.progress_view_send_feedback)
    private val attachImageView by bind<WebImageView>(R.id.feedback_attach_image)
    private val positiveButton by bind<RadioButton>(R.id.button_positive)
    private val negativeButton by bind<RadioButton>(R.id.button_negative)
    private val inputView by bind<EditText>(R.id.feedback_text)
    private val sendButton by bind<View>(R.id.feedback_send)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // This runs after the children are inflated, so the bound attach image view exists when
        // its default drawable is assigned.
        attachImageView.defaultImageResource = R.drawable.ic_add_photo
    }

    override fun setNavigationClickAction(action: () -> Unit) {
        toolbar.setNavigationOnClickListener { action() }
    }

    override fun setImageClickAction(action: () -> Unit) {
        attachImageView.setOnClickListener { action() }
    }

    /**
     * A null url is passed on unchanged. CENTER_CROP fills the view and crops whatever overflows
     * it.
     */
    override fun setImageUrl(url: String?) {
        attachImageView.setImageUrl(url, true, ImageView.ScaleType.CENTER_CROP)
    }

    /**
     * The text and the type are read when the button is clicked, not when the action is
     * registered, so edits made later are included.
     */
    override fun setSendClickAction(action: (String, FeedBackType?) -> Unit) {
        sendButton.setOnClickListener {
            action(inputView.text.toString(), getTypeFeedBack())
        }
    }

    /**
     * The positive button is checked first. If neither radio button is checked, for example before
     * the user picks one, the type is null.
     */
    private fun getTypeFeedBack(): FeedBackType? = when {
        positiveButton.isChecked -> FeedBackType.POSITIVE
        negativeButton.isChecked -> FeedBackType.NEGATIVE
        else -> null
    }

    /**
     * Both progress methods pass straight through to the bound progress view.
     */
    override fun showProgress() {
        progressView.showProgress()
    }

    override fun hideProgress() {
        progressView.hideProgress()
    }
}
