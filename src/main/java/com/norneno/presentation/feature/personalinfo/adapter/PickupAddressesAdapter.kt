/*
 * Spinner adapter for pickup addresses that labels each item with its showingPickupAddress text.
 */
package com.norneno.presentation.feature.personalinfo.adapter

import android.content.Context

import com.norneno.data.dto.PickupAddress
import com.norneno.presentation.base.adapter.BaseSpinnerAdapter

class PickupAddressesAdapter(context: Context, data: List<PickupAddress>) : BaseSpinnerAdapter<PickupAddress>(context, data) {

    override fun getFormatShowingItemName(item: PickupAddress): String = item.showingPickupAddress
}
