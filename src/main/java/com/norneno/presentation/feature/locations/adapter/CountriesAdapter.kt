/*
 * Lists each Country as one tappable row of the list_item_location layout. A holder wraps each
 * inflated row; on bind, the country at that position is looked up and handed to the holder, which
 * shows its name and routes taps to the optional callback.
 */
package com.norneno.presentation.feature.locations.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norneno.R
import com.norneno.data.dto.locations.Country
import com.norneno.uikit.recyclerlist.RecyclerListAdapter

class CountriesAdapter(countries: List<Country>,
                       val listener: ((Country) -> Unit)?)
    : RecyclerListAdapter<Country, CountriesAdapter.CountriesViewHolder>(countries) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountriesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_location, parent, false)
        return CountriesViewHolder(view)
    }

    override fun onBindCustomViewHolder(holder: CountriesViewHolder, position: Int) {
        holder.populate(getItem(position))
    }

    inner class CountriesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * This cast requires that the list_item_location root be a TextView; any other root throws
         * ClassCastException here.
         */
        private val nameTextView: TextView = itemView as TextView

        fun populate(country: Country) {
            nameTextView.text = country.name
            // The handler is replaced each bind, so a reused row passes on the country currently
            // bound. A null listener makes taps a no-op.
            nameTextView.setOnClickListener {
                listener?.invoke(country)
            }
        }

    }

}
