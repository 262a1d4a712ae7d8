/*
 * Main-screen fragment whose own code only injects itself through AppComponent and reports
 * R.string.title_empty as its title; everything else comes from BaseMainFragment.
 */
package com.norneno.presentation.feature.main.fragment

import android.content.Context

import com.norneno.R
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.fragment.BaseMainFragment

class EmptyFragment : BaseMainFragment() {

	override fun injectDi(appComponent: AppComponent) =
			appComponent.inject(this)

	override fun getTitleResId(context: Context) = R.string.title_empty

	companion object {
		fun newInstance() = EmptyFragment()
	}

}
