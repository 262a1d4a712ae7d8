/*
 * Posts a review with a photo as a multipart request, with branch and user from the saved
 * preferences and the answer returned unchanged.
 */
package com.norneno.domain.command

import android.content.Context

import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.ws.response.SendFeedBackResponse

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.io.File
import java.io.IOException

/**
 * Sends a review of the branch with a photo, as a multipart form.
 */
class SendFeedbackWithImageCommand(context: Context,
                                   private val text: String,
                                   private val type: FeedBackType,
                                   private val image: File)
    : AbsCommand<SendFeedBackResponse>(SendFeedBackResponse::class.java, context) {

    @Throws(IOException::class)
    override fun execute(): SendFeedBackResponse {
        val api = createServiceForMainUrl()
        // Text and type are wrapped as text/plain request bodies so they travel as parts beside
        // the image.
        val plainText = MediaType.parse("text/plain")
        // The part is named "image" with the file's own name; OkHttp reads the file only while
        // writing the request, so it must exist until execute returns.
        val imagePart = MultipartBody.Part.createFormData("image", image.name,
                RequestBody.create(MediaType.parse("image/*"), image))
        return api.sendFeedBackWithImage(branchId, userId,
                RequestBody.create(plainText, text),
                RequestBody.create(plainText, type.name),
                imagePart).execute().body()!!
    }
}
