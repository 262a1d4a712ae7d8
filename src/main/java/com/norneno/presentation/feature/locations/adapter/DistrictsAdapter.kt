/*
 * Presents each District as one tappable row of the list_item_location layout. Every inflated row
 * gets a holder; binding looks up the district for the position and passes it to the holder, which
 * displays the name and forwards taps to the optional callback.
 */
package com.norneno.presentation.feature.locations.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norneno.R
import com.norneno.data.dto.locations.District
import com.norneno.uikit.recyclerlist.RecyclerListAdapter

class DistrictsAdapter(districts: List<District>,
                       val listener: ((District) -> Unit)?)
    : RecyclerListAdapter<District, DistrictsAdapter.DistrictsViewHolder>(districts) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DistrictsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_location, parent, false)
        return DistrictsViewHolder(view)
    }

    override fun onBindCustomViewHolder(holder: DistrictsViewHolder, position: Int) {
        holder.populate(getItem(position))
    }

    inner class DistrictsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The list_item_location root must be a TextView for this cast to succeed; otherwise
         * ClassCastException is thrown when the holder is built.
         */
        private val nameTextView: TextView = itemView as TextView

        fun populate(district: District) {
            nameTextView.text = district.name
            // The handler is re-assigned on each bind so a recycled row reports the district it
            // currently holds. Taps are ignored when the listener is null.
            nameTextView.setOnClickListener {
                listener?.invoke(district)
            }
        }

    }

}
