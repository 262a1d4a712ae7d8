/*
 * One labeled text input of the personal-info form, set up from a TextDataModel. populate must run
 * before the input can lose focus, because the focus listener reads the model's name. When the
 * input loses focus, the trimmed text is reported to the listener, and typing any character clears
 * a shown error. Phone fields get a formatting watcher built from the saved phone format.
 */
package com.norneno.presentation.feature.personalinfo.view

import android.content.Context
import android.os.Build
import android.support.annotation.AttrRes
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.norneno.R
import com.norneno.data.SharedPrefUtil
import com.norneno.extension.bind
import com.norneno.presentation.feature.personalinfo.model.TextDataModel
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName
import com.norneno.presentation.utils.PhoneNumberUtils

class PersonalTextFieldView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val valueEditText: EditText by bind(R.id.personal_value)
    private val inputLayout: TextInputLayout by bind(R.id.personal_hint)


    // called with the field name and its value when the field loses focus
    private var listener: ((TextDataModelName, String) -> Unit)? = null
    /**
     * Set by populate and null before then.
     */
    private var model: TextDataModel? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        valueEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, isFocused: Boolean) {
                if (!isFocused) {
                    // Throws if focus is lost before populate has set the model.
                    listener?.invoke(model!!.name, textValue)
                }
            }
        }

        valueEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable) {
                // Only non-empty text clears the error, so deleting all the text leaves a shown
                // error in place.
                if (s.isNotEmpty()) this@PersonalTextFieldView.hideError()
            }
        })
    }

    fun populate(model: TextDataModel, isRequestFocus: Boolean,
                 listener: (TextDataModelName, String) -> Unit) {
        this.model = model
        this.listener = listener
        inputLayout.hint = model.hint
        valueEditText.inputType = model.inputType
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Autofill hints exist only from API 26 (Android O), so older devices skip this step.
            valueEditText.setAutofillHints(model.autoFillType)
        }
        if (isRequestFocus) {
            valueEditText.requestFocus()
        }
        if (model.name == TextDataModelName.PHONE) {
            val phoneFormat = SharedPrefUtil.getPhoneFormat(context)
            // If createWatcher returns null, the phone field is left without formatting.
            PhoneNumberUtils.createWatcher(phoneFormat)?.installOnAndFill(valueEditText)
        }
    }


    private fun hideError() {
        // Also turns off the error state; setErrorTextResId turns it back on by setting a message.
        inputLayout.error = ""
        inputLayout.isErrorEnabled = false
    }


    fun setText(text: String) {
        valueEditText.setText(text)
    }


    val textValue: String
        get() = valueEditText.text.toString().trim()

    fun setErrorTextResId(errorResId: Int) {
        inputLayout.error = context.getString(errorResId)
    }
}
