/*
 * Binds FeedBack items to list rows inflated from list_item_feedback. The ViewHolder casts each
 * row's root to FeedBackItemView. onCreateViewHolder builds the holders, and RecyclerListAdapter
 * then calls onBindCustomViewHolder, which hands getItem(position) to that view's populate.
 */
package com.norneno.presentation.feature.feedback.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norneno.R
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.presentation.feature.feedback.view.FeedBackItemView
import com.norneno.uikit.recyclerlist.RecyclerListAdapter

class FeedBackAdapter : RecyclerListAdapter<FeedBack, FeedBackAdapter.ViewHolder>() {

    override fun onBindCustomViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.populate(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_feedback, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(
            view: View
    ) : RecyclerView.ViewHolder(view) {

        /**
         * The cast throws a ClassCastException when the layout's root is any other view type, so
         * the layout and this class must change together.
         */
        private val feedBackView: FeedBackItemView = view as FeedBackItemView

        fun populate(item: FeedBack) = feedBackView.populate(item)
    }
}
