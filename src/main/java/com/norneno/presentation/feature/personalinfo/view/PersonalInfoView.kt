/*
 * Form variant without pickup: it shows every field it is given and builds the order with no
 * pickup address.
 */
package com.norneno.presentation.feature.personalinfo.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.TextData
import com.norneno.data.dto.payment.Payment
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName
import com.google.gson.JsonObject
import java.util.Calendar

class PersonalInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : AbsPersonalInfoView(context, attrs, defStyleAttr) {


    /**
     * Address lists are ignored, because this variant binds no pickup picker.
     */
    override fun updateAddressesPickupView(addresses: List<PickupAddress>) {

    }

    override fun getStringOrder(
        preOrderCalendar: Calendar?, currValues: Map<TextDataModelName, PersonalTextFieldView>,
        currentPaymentMethod: Payment
    ): JsonObject {
        // Null pickup address, so the order rests only on the field values, the payment and the
        // optional preorder time.
        return orderManager.getOrder(
            this.context,
            currValues, null, currentPaymentMethod, preOrderCalendar
        )
    }

    /**
     * No group is filtered out here, and the first field requests focus.
     */
    override fun addingFields(fields: List<TextData>) {
        fields.forEachIndexed { index, data ->
            fieldsGroup.addView(createTextFieldItem(data, fieldsGroup, index == 0))
        }
    }
}
