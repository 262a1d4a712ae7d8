package com.norneno.domain.managers

import com.norneno.R
import com.norneno.data.db.dto.User
import com.norneno.presentation.feature.personalinfo.model.TextDataModel
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName
import com.norneno.presentation.feature.personalinfo.view.PersonalTextFieldView

/**
 * Phone masks add spaces, brackets and dashes that the saved pattern may not expect.
 */
private val PHONE_FORMAT_CHARS = Regex("[\\s()\\-]")

/**
 * Checks the order form fields and moves their values between the form and the stored user.
 */
class TextDataManager {

    /**
     * Required fields must not be empty and a filled phone must match the saved pattern; every
     * wrong field gets its error shown. Returns true when all fields are correct.
     */
    fun checkInputDataFields(fields: List<TextDataModel>,
                             values: Map<TextDataModelName, PersonalTextFieldView>,
                             phoneRegex: String?): Boolean {
        var isCorrect = true
        for (field in fields) {
            val view = values[field.name] ?: continue
            val value = view.textValue
            if (value.isEmpty()) {
                if (field.isRequired) {
                    view.setErrorTextResId(R.string.error_required_field)
                    isCorrect = false
                }
            } else if (field.name == TextDataModelName.PHONE && !isCorrectPhone(value, phoneRegex)) {
                view.setErrorTextResId(R.string.error_wrong_phone)
                isCorrect = false
            }
        }
        return isCorrect
    }

    private fun isCorrectPhone(phone: String, phoneRegex: String?): Boolean {
        if (phoneRegex.isNullOrEmpty()) {
            return true
        }
        val regex = Regex(phoneRegex)
        return regex.matches(phone) || regex.matches(phone.replace(PHONE_FORMAT_CHARS, ""))
    }

    fun saveDataInUser(user: User?,
                       values: Map<TextDataModelName, PersonalTextFieldView>,
                       fields: List<TextDataModel>): User {
        val result = user ?: User()
        for (field in fields) {
            val view = values[field.name] ?: continue
            result.setData(field.name, view.textValue)
        }
        return result
    }

    fun setDataInEditText(values: Map<TextDataModelName, PersonalTextFieldView>,
                          fields: List<TextDataModel>,
                          user: User) {
        for (field in fields) {
            val value = user.getData(field.name)
            if (!value.isNullOrEmpty()) {
                values[field.name]?.setText(value)
            }
        }
    }
}
