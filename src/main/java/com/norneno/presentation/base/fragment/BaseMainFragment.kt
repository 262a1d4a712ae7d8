/*
 * Base for main-screen fragments that give a context-based title; updateData does nothing unless
 * overridden.
 */
package com.norneno.presentation.base.fragment

import android.content.Context
import com.norneno.domain.Basket

abstract class BaseMainFragment : BaseFragment() {

    abstract fun getTitleResId(context: Context): Int

    open fun updateData(basket: Basket) {
        // Default empty
    }
}
