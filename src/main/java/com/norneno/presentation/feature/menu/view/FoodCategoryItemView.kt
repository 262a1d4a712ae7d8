/*
 * A row for a food category that shows its name and an arrow tracking the expanded state. populate
 * sets the arrow's rotation directly. startAnimationArrow animates it, so a freshly bound row
 * shows its state without motion.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.norneno.R
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.extension.bind
import com.norneno.presentation.base.view.ArrowView

import kotlin.jvm.JvmOverloads

class FoodCategoryItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val nameTextView: TextView by bind(R.id.category_name)
    private val arrowImageView: ArrowView by bind(R.id.category_arrow)

    /**
     * isExpanded defaults to false, so callers that omit it get the not-expanded arrow rotation.
     */
    fun populate(categoryFood: CategoryFood, isExpanded: Boolean = false) {
        nameTextView.text = categoryFood.name
        arrowImageView.setRotationArrow(isExpanded)
    }

    fun startAnimationArrow(isExpanded: Boolean) {
        arrowImageView.startAnimationArrow(isExpanded)
    }

}
