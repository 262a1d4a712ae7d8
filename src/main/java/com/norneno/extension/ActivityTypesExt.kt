/*
 * Maps an ActivityType to resource ids and localized strings for screen titles, modifier labels,
 * the menu icon and the basket plurals. Each member picks one resource when the type is FLOWERS
 * and the other resource for every other value.
 */
package com.norneno.extension

import android.content.Context
import com.norneno.R
import com.norneno.data.dto.ActivityType

val ActivityType.title
    get(): Int {
        return if(this == ActivityType.FLOWERS) R.string.title_catalog else R.string.title_menu
    }

val ActivityType.titleModifiers
    get(): Int {
        return if(this == ActivityType.FLOWERS) R.string.title_modifiers else R.string.title_modifiers_flowers
    }

val ActivityType.menuIcon
    get(): Int {
        return if(this == ActivityType.FLOWERS) R.drawable.ic_hide_all else R.drawable.side_menu
    }

/**
 * Unlike the neighbouring properties, which return raw resource ids, this and getModifiersCount
 * resolve the text through the given Context.
 */
fun ActivityType.getModifiers(context: Context): String {
    return if(this == ActivityType.FLOWERS) context.getString(R.string.menu_modifiers) else context.getString(R.string.menu_modifiers_flowers)
}

fun ActivityType.getModifiersCount(context: Context): String {
    return if(this == ActivityType.FLOWERS) context.getString(R.string.menu_modifiers_count) else context.getString(R.string.menu_modifiers_count_flowers)
}

val ActivityType.modifiersBasketCount
    get(): Int {
        return if(this == ActivityType.FLOWERS) R.plurals.flowers_modifiers_count else R.plurals.modifiers_count
    }
