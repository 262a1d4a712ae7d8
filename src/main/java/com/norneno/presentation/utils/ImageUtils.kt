/*
 * Provides two bitmap helpers. One copies a picture from a content URI into a JPEG file in the app
 * cache directory. It decodes the whole stream into memory, makes sure the directory exists
 * through makeDirIfNeed, then writes the image at quality 75 under a name taken from the current
 * time in milliseconds. The other renders a Drawable onto a new ARGB_8888 bitmap of its intrinsic
 * size.
 */
package com.norneno.presentation.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import com.norneno.domain.managers.CrashlyticsManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

private const val CACHE_TYPE_IMAGE = ".jpg"

private const val QUALITY_COMPRESS = 75

object ImageUtils {

    /**
     * Получение изображения из контект урла
     */
    fun getImageFileFromContentURI(context: Context, contentUri: Uri): File? {
        // Returns null when the content is no picture, when the directory or file can't be created,
        // on IOException, or when decoding runs out of memory.
        return try {
            val cacheImageDir = context.cacheDir
            val bitmap = context.contentResolver.openInputStream(contentUri).use { BitmapFactory.decodeStream(it) } ?: return null
            val isDirectoryCreated = makeDirIfNeed(cacheImageDir)

            if (isDirectoryCreated) {
                // The name is the millisecond clock plus .jpg; a second call within the same
                // millisecond finds the file already there, so createNewFile returns false and
                // null is returned.
                val file = File(cacheImageDir, "${System.currentTimeMillis()}$CACHE_TYPE_IMAGE")

                if (file.createNewFile()) {
                    FileOutputStream(file).use { outStream -> bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY_COMPRESS, outStream) }
                    return file
                }
            }
            null
        } catch (exception: IOException) {
            CrashlyticsManager.logThrowable(exception)
            null
        } catch (error: OutOfMemoryError) {
            CrashlyticsManager.logThrowable(error)
            null
        }
    }

    /**
     * Returns true if the directory already exists or mkdirs succeeds, and false only when it is
     * missing and cannot be created.
     */
    private fun makeDirIfNeed(cacheImageDir: File): Boolean {
        var isDirectoryCreated = cacheImageDir.exists()
        if (!isDirectoryCreated) {
            isDirectoryCreated = cacheImageDir.mkdirs()
        }
        return isDirectoryCreated
    }

    /**
     * Создание битматы из картинки
     */
    fun createBitmapFromDrawable(drawable: Drawable): Bitmap {
        // The drawable needs a positive intrinsic width and height, because createBitmap rejects
        // zero or negative sizes.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The bounds cover the whole bitmap, so the drawable is drawn at exactly its intrinsic
        // size.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
