/*
 * This is the contract for the feedback screen. Callers register click callbacks and set the
 * attach image, and progress show and hide come from IProgress.
 */
package com.norneno.presentation.feature.feedback.view

import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.presentation.base.view.IProgress

interface SendFeedbackView : IProgress {
    fun setSendClickAction(action: (String, FeedBackType?) -> Unit)
    fun setNavigationClickAction(action: () -> Unit)
    fun setImageClickAction(action: () -> Unit)
    fun setImageUrl(url: String?)
}
