/*
 * Fills an HTML chat-widget template with values from a settings model. setupSettings asks
 * loadSettings for the template text, then swaps each placeholder token for a model value, with
 * three message fields using getValueOrDefault.
 */
package com.fensanix.sdk

import android.content.Context
import android.support.annotation.StringRes

import com.norneno.R

import java.io.IOException
import java.io.InputStream

internal class JivoSettingsUtil {

    /**
     * The chained replace calls swap every occurrence of each token.
     */
    fun setupSettings(context: Context, model: JivoSettingsModel): String {
        return loadSettings(context)
            .replace("{SITE_ID}", model.siteId)
            .replace("{WIDGET_ID}", model.widgetId)
            .replace("{APP_LINK}", model.appLink)
            .replace("{COLOR_PRIMARY}", model.colorPrimary)
            .replace("{COLOR_TEXT}", model.colorText)
            .replace(
                "{ACTIVATE_MESSAGE}",
                getValueOrDefault(context, model.activateMessage, R.string.jivo_activate_message)
            )
            .replace(
                "{INPUT_PLACE_HOLDER}",
                getValueOrDefault(context, model.inputPlaceHolder, R.string.jivo_place_holder)
            )
            .replace(
                "{FIRST_MESSAGE}",
                getValueOrDefault(context, model.firstMessage, R.string.jivo_first_message)
            )
    }

    private fun loadSettings(context: Context) =
        try {
            context.assets.open(
                "jivo/jivo_sdk_settings.html"
            ).use { inputStream: InputStream ->
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                // Decodes the bytes with the platform default charset.
                String(buffer)
            }
        } catch (exception: IOException) {
            exception.printStackTrace()
            // On a read failure, this resource string is returned, and setupSettings then runs its
            // replacements on that text instead of the template.
            context.getString(R.string.jivo_dont_support)
        }

    /**
     * Both null and "" fall back: an empty activateMessage yields the
     * R.string.jivo_activate_message text.
     */
    private fun getValueOrDefault(
        context: Context,
        value: String?,
        @StringRes defaultMessage: Int
    ) =
        if (value.isNullOrEmpty()) context.getString(defaultMessage) else value

}
