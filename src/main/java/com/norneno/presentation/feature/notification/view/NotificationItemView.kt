/*
 * Notification row that fills its title, date and text views from a Notification. The title is
 * hidden when null or empty. The date is formatted with a fixed pattern in the default locale.
 */
package com.norneno.presentation.feature.notification.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.norneno.R
import com.norneno.data.dto.Notification
import com.norneno.extension.bind
import com.norneno.extension.gone
import com.norneno.extension.visible
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Notification row: title, date and text.
 */
class NotificationItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleTextView: TextView by bind(R.id.notification_item_title)
    private val dateTextView: TextView by bind(R.id.notification_item_date)
    private val textTextView: TextView by bind(R.id.notification_item_text)

    /**
     * The pattern gives hours and minutes, then day, month and year. Each view keeps its own
     * formatter instance.
     */
    private val dateFormat = SimpleDateFormat("HH:mm dd.MM.yyyy", Locale.getDefault())

    fun populate(item: Notification) {
        if (item.title.isNullOrEmpty()) {
            titleTextView.gone()
        } else {
            titleTextView.text = item.title
            titleTextView.visible()
        }
        // A null date leaves the date view showing empty text rather than hiding it.
        dateTextView.text = item.date?.let { dateFormat.format(it) } ?: ""
        textTextView.text = item.text
    }
}
