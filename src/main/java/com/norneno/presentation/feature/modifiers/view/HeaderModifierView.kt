/*
 * Header row for one category: the name above a nested RecyclerView of its modifiers. The list
 * gets its layout manager once after inflation. Each populate call sets the title and attaches a
 * new ModifiersAdapter built from the category and listener.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.support.annotation.AttrRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.norneno.R
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.extension.bind
import com.norneno.presentation.feature.modifiers.adapter.ModifiersAdapter


class HeaderModifierView @JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null,
                                                   @AttrRes defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    private val nameHeaderTextView: TextView by bind(R.id.header_modifier_text)
    private val recyclerView: RecyclerView by bind(R.id.header_list)

    override fun onFinishInflate() {
        super.onFinishInflate()
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@HeaderModifierView.context)
            // With no item animator, redraws triggered through the modifier rows' notify callbacks
            // happen without animation.
            itemAnimator = null
        }
    }

    fun populate(category: CategoryModifiers,
                 listener: AbsModifierView.Listener) {
        nameHeaderTextView.text = category.name
        // A recycled header gets a fresh adapter on every bind, so nothing from the previous
        // category's adapter carries over.
        val adapter = ModifiersAdapter(category, listener)
        recyclerView.adapter = adapter
    }
}
