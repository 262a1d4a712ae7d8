/*
 * Form variant that adds a pickup-address picker to the personal-info text fields. The picker is
 * made visible at init, and updateAddressesPickupView later hides the progress bar and fills the
 * picker. getStringOrder hands the picker's current selection to orderManager, along with the
 * entered values, the payment method and the optional preorder time.
 */
package com.norneno.presentation.feature.personalinfo.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.View
import com.norneno.R
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.TextData
import com.norneno.data.dto.payment.Payment
import com.norneno.extension.bind
import com.norneno.extension.gone
import com.norneno.extension.visible
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName
import com.google.gson.JsonObject
import java.util.Calendar

/**
 * Compared ignoring case in addingFields; any field whose group matches is not added to the form.
 */
private const val EXCLUDE_GROUP_NAME = "address"

class PersonalInfoPickupView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : AbsPersonalInfoView(context, attrs, defStyleAttr) {

    private val pickupAddressView: PickupAddressItemView by bind(R.id.personal_pickup_address)
    private val progressView: View by bind(R.id.progress_view_bar)

    init {
        pickupAddressView.visible()
    }

    override fun updateAddressesPickupView(addresses: List<PickupAddress>) {
        progressView.gone()
        pickupAddressView.populate(addresses)
    }

    override fun getStringOrder(
        preOrderCalendar: Calendar?,
        currValues: Map<TextDataModelName, PersonalTextFieldView>,
        currentPaymentMethod: Payment
    ): JsonObject {
        // Null until the picker has been given exactly one address or its spinner has reported a
        // selection.
        val pickupAddress = pickupAddressView.currentPickupAddress
        return orderManager.getOrder(
            this.context,
            currValues, pickupAddress, currentPaymentMethod, preOrderCalendar
        )
    }

    override fun addingFields(fields: List<TextData>) {
        fields.forEachIndexed { index, data ->
            if (!data.group.equals(EXCLUDE_GROUP_NAME, true))
                // Focus goes to index 0 of the full list, so if that first entry is excluded, no
                // added field requests focus.
                fieldsGroup.addView(createTextFieldItem(data, fieldsGroup, index == 0))
        }
    }
}
