/*
 * Base row for one modifier. It shows the name and cost and keeps the category, modifier and
 * listener from the last populate call. Subclasses handle the rest of the row through findViews
 * and updateField. notifyListener is set by the adapter and is the callback that the Listener
 * methods receive.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.norneno.R
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Modifier
import com.norneno.extension.bind
import com.norneno.presentation.base.view.CostTextView


abstract class AbsModifierView @JvmOverloads constructor(context: Context,
                                                         attrs: AttributeSet? = null,
                                                         @AttrRes defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    protected val nameTextView: TextView by bind(R.id.modifiers_name)
    private val costTextView: CostTextView by bind(R.id.modifiers_cost)
    /**
     * Both lateinit fields are set only by populate; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var modifier: Modifier
    protected lateinit var categoryModifiers: CategoryModifiers
    var listener: Listener? = null
    var notifyListener: (() -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // findViews runs once per inflation, before any populate call, so subclasses can look up
        // their child views there.
        findViews()
    }

    fun populate(categoryModifiers: CategoryModifiers,
                 modifier: Modifier,
                 listener: Listener) {
        this.listener = listener
        this.categoryModifiers = categoryModifiers
        // All three fields are assigned before updateField runs, so subclasses can read them
        // there.
        this.modifier = modifier
        nameTextView.setText(modifier.name)
        updateCostField(modifier)
        updateField()
    }

    protected abstract fun findViews()
    protected abstract fun updateField()

    private fun updateCostField(modifier: Modifier) {
        // This is an exact comparison: only a cost of exactly 0.0 shows the free label, and any
        // other value goes to CostTextView.
        if (modifier.cost == 0.0) {
            costTextView.setText(context.getString(R.string.general_free))
        } else {
            costTextView.cost = modifier.cost
        }
    }

    /**
     * onPlusClick also receives the category; onMinusClick gets only the modifier.
     */
    interface Listener {
        fun onPlusClick(categoryModifiers: CategoryModifiers, modifier: Modifier, notifyListener: (() -> Unit)?)
        fun onMinusClick(modifier: Modifier, notifyListener: (() -> Unit)?)
    }
}
