/*
 * Hosts a FoodMenuFragment showing the foods of one CategoryFood passed through KEY_CATEGORY, and
 * finishes at once if that extra is absent. Unlike the category screen, it sets no result itself.
 * On every onCreate it hands the category to the fragment, whether the fragment is new or
 * restored.
 */
package com.norneno.presentation.feature.menu.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.norneno.R
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.domain.Globals
import com.norneno.presentation.base.activity.NorneNoBaseActivity
import com.norneno.presentation.feature.menu.fragment.FoodMenuFragment

private const val KEY_CATEGORY = "KEY_CATEGORY"

class FoodsMenuActivity : NorneNoBaseActivity() {

	override fun injectDI() {
		(application as Globals).appComponent.inject(this)
	}

	companion object {
		fun startActivityForResult(activity: Activity, categoryFood: CategoryFood, requestCode: Int) {
			val intent = Intent(activity, FoodsMenuActivity::class.java)
			intent.putExtra(KEY_CATEGORY, categoryFood)
			activity.startActivityForResult(intent, requestCode)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_frame_layout)
		(intent.getSerializableExtra(KEY_CATEGORY) as? CategoryFood)?.let { addFoodMenuFragment(it) } ?: finish()
	}

	private fun addFoodMenuFragment(categoryFood: CategoryFood) {
		var fragment = fragmentManager.findFragmentByTag(FoodMenuFragment.TAG) as FoodMenuFragment?
		if (fragment == null) {
			fragment = FoodMenuFragment.newInstance()
			fragmentManager.beginTransaction()
					.replace(R.id.frame_layout, fragment, FoodMenuFragment.TAG)
					.commitAllowingStateLoss()
		}

		// This runs for both branches. The replace commit is only scheduled, so a new fragment
		// receives its foods before its transaction has executed.
		fragment.setFoods(categoryFood)
	}
}
