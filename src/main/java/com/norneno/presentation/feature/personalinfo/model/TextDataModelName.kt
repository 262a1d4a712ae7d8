/*
 * Lists every field name the personal-info form recognizes, each tied to the string resource used
 * as its hint.
 */
package com.norneno.presentation.feature.personalinfo.model

import android.support.annotation.StringRes

import com.norneno.R

/**
 * Each constant's name must equal a TextData name in upper case, because
 * TextDataModelMapper.getName finds it with valueOf, so renaming a constant breaks parsing of that
 * field.
 */
enum class TextDataModelName(@StringRes val hintResId: Int) {
    NAME(R.string.personal_info_name),
    PHONE(R.string.personal_info_mobile),
    EMAIL(R.string.personal_info_email),
    STREET(R.string.personal_info_street),
    HOME(R.string.personal_info_house),
    HOUSING(R.string.personal_info_corpus),
    ENTRANCE(R.string.personal_info_entrance),
    CODE(R.string.personal_info_code),
    FLOOR(R.string.personal_info_floor),
    APARTMENT(R.string.personal_info_apartment),
    DISCOUNT(R.string.personal_info_discount),
    PERSONS(R.string.personal_info_person),
    COMMENT(R.string.personal_info_comment),
    CHANGE(R.string.personal_info_sdachas),
    PROMO_CODE(R.string.personal_info_promocode)
}
