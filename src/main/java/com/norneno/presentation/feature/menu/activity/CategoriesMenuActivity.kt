/*
 * Hosts a CategoriesMenuFragment for one CategoryFood supplied by the caller and returns RESULT_OK
 * once that fragment's listener fires. Callers start it through startActivityForResult, which
 * stores the category under KEY_CATEGORY. onCreate reads it back and finishes straight away if the
 * extra is missing or is not a CategoryFood.
 */
package com.norneno.presentation.feature.menu.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.norneno.R
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.domain.Globals
import com.norneno.presentation.base.activity.NorneNoBaseActivity
import com.norneno.presentation.feature.menu.fragment.CategoriesMenuFragment

private const val KEY_CATEGORY = "KEY_CATEGORY"

class CategoriesMenuActivity : NorneNoBaseActivity() {

	override fun injectDI() {
		(application as Globals).appComponent.inject(this)
	}

	companion object {
		fun startActivityForResult(activity: Activity, categoryFood: CategoryFood, requestCode: Int) {
			val intent = Intent(activity, CategoriesMenuActivity::class.java)
			intent.putExtra(KEY_CATEGORY, categoryFood)
			activity.startActivityForResult(intent, requestCode)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_frame_layout)
		(intent.getSerializableExtra(KEY_CATEGORY) as? CategoryFood)?.let { addCategoriesMenu(it) } ?: finish()
	}

	private fun addCategoriesMenu(categoryFood: CategoryFood) {
		// Looking the fragment up by tag keeps a recreated activity from stacking a second
		// fragment on top of the one the FragmentManager restored.
		val fragment = fragmentManager.findFragmentByTag(CategoriesMenuFragment.TAG) as CategoriesMenuFragment?
		// an already attached fragment is left as it is
		if (fragment == null) {
			val newFragment = CategoriesMenuFragment.newInstance().apply {
				setParentCategory(categoryFood)
				listener = {
					setResult(Activity.RESULT_OK)
					finish()
				}
			}
			// commitAllowingStateLoss does not throw if the activity state was already saved, at
			// the cost of this transaction being lost on restore.
			fragmentManager.beginTransaction()
					.replace(R.id.frame_layout, newFragment, CategoriesMenuFragment.TAG)
					.commitAllowingStateLoss()
		}
	}
}
