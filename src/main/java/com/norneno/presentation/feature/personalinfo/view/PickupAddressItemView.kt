/*
 * Lets the user pick a pickup address. A single address is shown as plain text, while a list of
 * several goes into a spinner whose selection is tracked. currentPickupAddress holds the result
 * for callers such as the pickup form's order building, and each spinner selection is also
 * reported to analytics.
 */
package com.norneno.presentation.feature.personalinfo.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.norneno.R
import com.norneno.analytics.eventprovider.OrderEvents
import com.norneno.data.dto.PickupAddress
import com.norneno.extension.bind
import com.norneno.extension.visible
import com.norneno.presentation.feature.personalinfo.adapter.PickupAddressesAdapter

class PickupAddressItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val spinnerAddresses: Spinner by bind(R.id.pickup_address_choose)
    private val pickupAddressText: TextView by bind(R.id.pickup_address_text)

    /**
     * Null until populate sets a single address or the spinner reports a selection.
     */
    var currentPickupAddress: PickupAddress? = null

    fun populate(pickupAddresses: List<PickupAddress>) {
        // Exactly one address takes the text path. Any other size, empty included, takes the
        // spinner path, and an empty list leaves nothing selected.
        if (pickupAddresses.size == 1) {
            onlyAddress(pickupAddresses[0])
        } else {
            notOnlyAddress(pickupAddresses)
        }
    }

    private fun onlyAddress(address: PickupAddress) {
        pickupAddressText.visible()
        currentPickupAddress=address
        pickupAddressText.text = address.showingPickupAddress
    }

    private fun notOnlyAddress(pickupAddresses: List<PickupAddress>) {
        val adapter = PickupAddressesAdapter(this.context, pickupAddresses)
        spinnerAddresses.visible()
        spinnerAddresses.adapter = adapter
        spinnerAddresses.onItemSelectedListener= object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }

            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Analytics receive the position as a string, for example "2" for the third item.
                OrderEvents.changePickupAddress(position.toString())
                // Each selection replaces the previous one, and onNothingSelected leaves the last
                // value in place.
                currentPickupAddress=adapter.getItem(position)
            }

        }
    }
}
