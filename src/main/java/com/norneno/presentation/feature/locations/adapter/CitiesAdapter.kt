/*
 * Shows each City as one tappable row of the list_item_location layout. A holder is created per
 * inflated row; on each bind, the city at that position is fetched and given to the holder, which
 * writes its name and wires the tap to the optional callback.
 */
package com.norneno.presentation.feature.locations.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norneno.R
import com.norneno.data.dto.locations.City
import com.norneno.uikit.recyclerlist.RecyclerListAdapter

class CitiesAdapter(cities: List<City>,
                    val listener: ((City) -> Unit)?)
    : RecyclerListAdapter<City, CitiesAdapter.CitiesViewHolder>(cities) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CitiesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_location, parent, false)
        return CitiesViewHolder(view)
    }

    override fun onBindCustomViewHolder(holder: CitiesViewHolder, position: Int) {
        holder.populate(getItem(position))
    }

    inner class CitiesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The inflated layout's root must itself be a TextView, or this cast throws
         * ClassCastException.
         */
        private val nameTextView: TextView = itemView as TextView

        fun populate(city: City) {
            nameTextView.text = city.name
            // This is reset on every bind, so a recycled row reports the city it now shows. With a
            // null listener a tap does nothing.
            nameTextView.setOnClickListener {
                listener?.invoke(city)
            }
        }

    }

}
