/*
 * Binds one FeedBack into its row, hiding the parts the item lacks so that a reused view shows
 * nothing from its previous item.
 */
package com.norneno.presentation.feature.feedback.view

import android.content.Context
import android.support.annotation.AttrRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norneno.R
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.domain.managers.ImageUrlManager
import com.norneno.extension.bind
import com.norneno.extension.gone
import com.norneno.extension.visible
import com.nostra13.universalimageloader.core.ImageLoader
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Review row: author, date, whether it was liked, the text, an attached photo and the reply.
 */
class FeedBackItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val nameTextView: TextView by bind(R.id.feedback_item_name)
    private val dateTextView: TextView by bind(R.id.feedback_item_date)
    private val typeTextView: TextView by bind(R.id.feedback_item_type)
    private val textTextView: TextView by bind(R.id.feedback_item_text)
    private val imageView: ImageView by bind(R.id.feedback_item_image)
    private val answerTextView: TextView by bind(R.id.feedback_item_answer)

    /**
     * Day precision only, using the device locale.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

    fun populate(item: FeedBack) {
        // A null or empty name shows the anonymous label.
        nameTextView.text = if (item.name.isNullOrEmpty()) context.getString(R.string.feedback_item_anonymous) else item.name
        // A missing date leaves the date text empty but still visible.
        dateTextView.text = item.date?.let { dateFormat.format(it) } ?: ""
        updateType(item.type)
        setTextOrGone(textTextView, item.text)
        // The answer is wrapped in the answer format string. A null answer hides the row, as does
        // an empty one through setTextOrGone.
        setTextOrGone(answerTextView, item.answer?.let { context.getString(R.string.feedback_item_answer, it) })
        updateImage(item.image)
    }

    /**
     * POSITIVE shows in green and NEGATIVE in red. A null type hides the label entirely.
     */
    private fun updateType(type: FeedBackType?) {
        when (type) {
            FeedBackType.POSITIVE -> {
                typeTextView.setText(R.string.feedback_positive)
                typeTextView.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_dark))
                typeTextView.visible()
            }
            FeedBackType.NEGATIVE -> {
                typeTextView.setText(R.string.feedback_negative)
                typeTextView.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark))
                typeTextView.visible()
            }
            null -> typeTextView.gone()
        }
    }

    private fun updateImage(image: String?) {
        // The URL is built from the feedback image base and the image value.
        val url = ImageUrlManager.normalizeUrl(ImageUrlManager.getFullFeedBackImgUrl(context), image)
        // Cancelling hides the view and stops a load still running for it, so a reused row does
        // not later show the image of an earlier item.
        if (url.isNullOrEmpty()) {
            ImageLoader.getInstance().cancelDisplayTask(imageView)
            imageView.gone()
        } else {
            imageView.visible()
            ImageLoader.getInstance().displayImage(url, imageView)
        }
    }

    /**
     * Null or empty text hides the view; otherwise the view shows the text.
     */
    private fun setTextOrGone(textView: TextView, text: String?) {
        if (text.isNullOrEmpty()) {
            textView.gone()
        } else {
            textView.text = text
            textView.visible()
        }
    }
}
