/*
 * Holds one input field's display settings, as built by TextDataModelMapper.map.
 */
package com.norneno.presentation.feature.personalinfo.model

data class TextDataModel(
    val name: TextDataModelName,
    val group: String,
    val isRequired: Boolean,
    val inputType: Int,
    val autoFillType: String?,
    val hint: String
)
