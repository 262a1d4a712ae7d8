package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.Bitmap
import android.support.annotation.AttrRes
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

/**
 * Loads its image by URL (web or content://) with Universal Image Loader. Without a URL it shows
 * the default image in the scale type the layout gave the view.
 */
class WebImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private val defaultScaleType: ScaleType = scaleType
    private var imageUrl: String? = null

    @DrawableRes
    var defaultImageResource: Int = 0
        set(value) {
            field = value
            if (imageUrl.isNullOrEmpty()) showDefaultImage()
        }

    /**
     * @param isShowingDefault the default image stays shown while the image loads and when the
     * load fails
     * @param imageScaleType scale type of the loaded image
     */
    fun setImageUrl(url: String?, isShowingDefault: Boolean, imageScaleType: ScaleType) {
        imageUrl = url
        if (url.isNullOrEmpty()) {
            ImageLoader.getInstance().cancelDisplayTask(this)
            showDefaultImage()
            return
        }
        val options = DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .apply {
                    if (isShowingDefault && defaultImageResource != 0) {
                        showImageOnLoading(defaultImageResource)
                        showImageOnFail(defaultImageResource)
                        showImageForEmptyUri(defaultImageResource)
                    }
                }
                .build()
        scaleType = defaultScaleType
        ImageLoader.getInstance().displayImage(url, this, options, object : SimpleImageLoadingListener() {
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                scaleType = imageScaleType
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                scaleType = defaultScaleType
            }
        })
    }

    private fun showDefaultImage() {
        scaleType = defaultScaleType
        if (defaultImageResource != 0) setImageResource(defaultImageResource) else setImageDrawable(null)
    }
}
