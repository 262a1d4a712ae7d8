/*
 * Turns a TextData field description into a TextDataModel for the personal-info form. The name is
 * parsed once into a TextDataModelName, and that value alone picks the input type, the autofill
 * hint and the hint text.
 */
package com.norneno.presentation.feature.personalinfo.model

import android.content.Context
import android.os.Build
import android.text.InputType
import android.view.View

import com.norneno.data.dto.TextData
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName.*

import java.util.Locale

object TextDataModelMapper {
    fun map(context: Context, textData: TextData): TextDataModel {
        val name = getName(textData)
        return TextDataModel(
            name,
            textData.group,
            textData.required,
            getInputType(name),
            getAutoFillType(name),
            getHint(context, name, textData.required)
        )
    }

    /**
     * Names not listed here, such as HOME, HOUSING, CODE and DISCOUNT, fall through to a plain
     * text keyboard.
     */
    private fun getInputType(name: TextDataModelName): Int {
        return when (name) {
            PROMO_CODE,
            PHONE -> InputType.TYPE_CLASS_PHONE
            EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            NAME,
            STREET -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            COMMENT -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            ENTRANCE,
            FLOOR,
            APARTMENT,
            CHANGE,
            PERSONS -> InputType.TYPE_CLASS_NUMBER
            else -> InputType.TYPE_CLASS_TEXT
        }
    }

    private fun getAutoFillType(name: TextDataModelName): String? {
        // The View.AUTOFILL_HINT_* constants exist only from API 26, so older devices, and every
        // other name, get null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            when (name) {
                TextDataModelName.NAME -> View.AUTOFILL_HINT_NAME
                TextDataModelName.EMAIL -> View.AUTOFILL_HINT_EMAIL_ADDRESS
                TextDataModelName.PHONE -> View.AUTOFILL_HINT_PHONE
                else -> null
            }
        } else {
            null
        }
    }

    private fun getHint(context: Context, name: TextDataModelName, isRequired: Boolean): String {
        var hint = context.getString(name.hintResId)
        // A required field gets an asterisk appended to its localized hint, so a hint of Name
        // becomes Name*.
        if (isRequired) hint += "*";
        return hint
    }

    fun getName(textData: TextData): TextDataModelName {
        // Uppercasing with Locale.US keeps the lookup independent of the device language, so
        // promo_code becomes PROMO_CODE. A name with no matching constant makes valueOf throw
        // IllegalArgumentException.
        return TextDataModelName.valueOf(textData.name.toUpperCase(Locale.US))
    }
}
