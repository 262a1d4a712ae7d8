/*
 * Shows one food of the menu and forwards the user's taps. Click handlers are set once in
 * onFinishInflate and read the food and listener fields, which populate replaces on each bind. As
 * a result, a recycled row always reports the food it shows now. Each update method sets and hides
 * its own part, so nothing from an earlier food remains.
 */
package com.norneno.presentation.feature.menu.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.support.annotation.AttrRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norneno.R
import com.norneno.analytics.eventprovider.FoodItemEvents
import com.norneno.data.SharedPrefUtil
import com.norneno.data.dto.foods.Food
import com.norneno.domain.managers.ModifiersManager
import com.norneno.extension.bind
import com.norneno.extension.getModifiers
import com.norneno.extension.getModifiersCount
import com.norneno.extension.gone
import com.norneno.extension.invisible
import com.norneno.extension.visible
import com.norneno.presentation.base.view.CostTextView
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * Menu row of one food: image, name, label, chosen parameter, modifiers, cost and a +/− counter.
 * Clicks go to the listener given in populate.
 */
class FoodItemView @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             @AttrRes defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    private val imageView: ImageView by bind(R.id.food_image)
    private val nameTextView: TextView by bind(R.id.food_name)
    private val labelTextView: TextView by bind(R.id.food_label)
    private val descriptionTextView: TextView by bind(R.id.food_description)
    private val parameterTextView: TextView by bind(R.id.food_parameter)
    private val modifiersTextView: TextView by bind(R.id.food_modifiers)
    private val costTextView: CostTextView by bind(R.id.food_cost)
    private val plusView: View by bind(R.id.counter_plus)
    private val minusView: View by bind(R.id.counter_minus)
    private val countTextView: TextView by bind(R.id.counter_count)
    /**
     * Each row holds its own ModifiersManager, used only to count the chosen modifiers.
     */
    private val modifiersManager = ModifiersManager()

    /**
     * Both stay null until populate. A tap before then reaches no listener; the food passed to
     * listeners can be null only in that state.
     */
    private var food: Food? = null
    private var listener: Listener? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        plusView.setOnClickListener { listener?.onPlusClick(food) }
        minusView.setOnClickListener { listener?.onMinusClick(food) }
        modifiersTextView.setOnClickListener { listener?.onClickShowingModifiers(food) }
        parameterTextView.setOnClickListener { listener?.onClickShowingParameters(food) }
        // The image tap is handled here and is not reported to the listener.
        imageView.setOnClickListener { showFullImage() }
    }

    fun populate(item: Food, listener: Listener) {
        this.food = item
        this.listener = listener

        nameTextView.text = item.name
        updateLabel(item)
        if (item.description.isNullOrEmpty()) {
            descriptionTextView.gone()
        } else {
            descriptionTextView.text = item.description
            descriptionTextView.visible()
        }
        updateImage(item)
        updateParameter(item)
        updateModifiers(item)
        // The price is that of the chosen parameter, not a base price of the food.
        costTextView.setCost(item.chosenParameter.cost)
        updateCounter(item)
    }

    /**
     * The label keeps the layout's colour when its own colour is missing or not a colour.
     */
    private fun updateLabel(item: Food) {
        // A null label, or one with a null or empty name, hides the label.
        val label = item.label
        if (label == null || label.name.isNullOrEmpty()) {
            labelTextView.gone()
            return
        }
        labelTextView.text = label.name
        // Color.parseColor throws a RuntimeException on a colour string it cannot read, and then
        // main_color is used.
        val color = try {
            Color.parseColor(label.color)
        } catch (e: RuntimeException) {
            ContextCompat.getColor(context, R.color.main_color)
        }
        labelTextView.setBackgroundColor(color)
        labelTextView.visible()
    }

    private fun updateImage(item: Food) {
        if (item.image.isNullOrEmpty()) {
            imageView.gone()
        } else {
            imageView.visible()
            ImageLoader.getInstance().displayImage(item.image, imageView)
        }
    }

    /**
     * The chosen parameter is shown, and can be changed, only when the food has several.
     */
    private fun updateParameter(item: Food) {
        // Null or single-entry parameter lists hide the view, so there is nothing to tap to change
        // the parameter.
        if ((item.parameters?.size ?: 0) > 1) {
            parameterTextView.text = item.chosenParameter.description
            parameterTextView.visible()
        } else {
            parameterTextView.gone()
        }
    }

    private fun updateModifiers(item: Food) {
        if (!item.isHaveModifier) {
            modifiersTextView.gone()
            return
        }
        // The wording depends on the saved activity type.
        val activityType = SharedPrefUtil.getActivityType(context)
        val modifiersCount = modifiersManager.getModifiersCount(item.uniqueParameters)
        // When any modifier is chosen, the count is shown in a format string. Otherwise the view
        // shows the plain modifiers text.
        modifiersTextView.text = if (modifiersCount > 0) {
            context.getString(R.string.food_modifiers_chosen, activityType.getModifiersCount(context), modifiersCount)
        } else {
            activityType.getModifiers(context)
        }
        modifiersTextView.visible()
    }

    private fun updateCounter(item: Food) {
        // The counter shows the number of uniqueParameters entries. Example: two entries show "2"
        // with the minus visible, while zero hides the count and minus but keeps their space. Plus
        // is never hidden here.
        val count = item.uniqueParameters.size
        if (count > 0) {
            countTextView.text = count.toString()
            countTextView.visible()
            minusView.visible()
        } else {
            countTextView.invisible()
            minusView.invisible()
        }
    }

    /**
     * Does nothing without an image; otherwise logs the analytics event and opens a dialog with
     * the image at full width. A tap on that image closes the dialog.
     */
    private fun showFullImage() {
        val url = food?.image
        if (url.isNullOrEmpty()) return
        FoodItemEvents.showFullFoodImage()

        val dialog = Dialog(context)
        val fullImageView = ImageView(context)
        fullImageView.adjustViewBounds = true
        fullImageView.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(fullImageView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        ImageLoader.getInstance().displayImage(url, fullImageView)
        dialog.show()
    }

    /**
     * Every callback passes the food last given to populate.
     */
    interface Listener {
        fun onPlusClick(food: Food?)
        fun onMinusClick(food: Food?)
        fun onClickShowingModifiers(food: Food?)
        fun onClickShowingParameters(food: Food?)
    }
}
