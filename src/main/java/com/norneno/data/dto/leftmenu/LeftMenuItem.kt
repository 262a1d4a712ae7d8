/*
 * One left-menu row: its kind plus optional title and icon resources, 0 when unset.
 */
package com.norneno.data.dto.leftmenu

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

class LeftMenuItem(
    val type: MenuTypeItem,
    @StringRes val titleResId: Int = 0,
    @DrawableRes val iconResId: Int = 0
)
