/*
 * Publishes and clears three launcher shortcuts, for the menu, sales and order history, on API 25
 * and above; on older versions both public calls return at once. Each shortcut's id is "id"
 * followed by its MenuTypeItem name. Each also gets a label, an icon tinted with the main colour,
 * and an intent that opens LocationActivity with the item name and a shortcut flag. remove
 * rebuilds the ids independently, so getShortCutIds must list the same items that createInternal
 * adds.
 */
package com.norneno.presentation.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import com.norneno.R
import com.norneno.data.SharedPrefUtil
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.extension.title
import com.norneno.presentation.feature.locations.activity.LocationActivity

/**
 * Вспомогательный класс для работы с ярлыками на рабочем столе
 */
object ShortcutUtils {

    fun create(context: Context) {
        // N_MR1 is API 25, the level that introduced ShortcutManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return
        createInternal(context)
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun createInternal(context: Context) {
        val shortcuts = arrayListOf<ShortcutInfo>()
        // The first label comes from the stored activity type's title, so it changes with that
        // saved setting.
        shortcuts.add(createShortCut(context, SharedPrefUtil.getActivityType(context).title, R.drawable.side_menu, MenuTypeItem.MENU))
        shortcuts.add(createShortCut(context, R.string.title_sales, R.drawable.side_sale, MenuTypeItem.SALE))
        shortcuts.add(createShortCut(context, R.string.title_order_history, R.drawable.side_history, MenuTypeItem.ORDER_HISTORY))
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        // Assigning the list replaces the whole dynamic set, so calling create again does not add
        // duplicates.
        shortcutManager.dynamicShortcuts = shortcuts
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun createShortCut(context: Context, @StringRes titleResId: Int, @DrawableRes drawableResId: Int, menu: MenuTypeItem): ShortcutInfo {
        // MenuTypeItem.SALE, for example, gets the id "idSALE".
        return ShortcutInfo.Builder(context, "id${menu.name}")
                .setShortLabel(context.getString(titleResId))
                .setIntent(getIntent(context, menu))
                .setIcon(getIcon(context, drawableResId))
                .build()
    }

    private fun getIntent(context: Context, menuTypeItem: MenuTypeItem): Intent {
        return Intent(context, LocationActivity::class.java).apply {
            // Shortcut intents must carry an action, or ShortcutInfo.Builder rejects them.
            action = Intent.ACTION_MAIN
            putExtra(LocationActivity.EXTRA_TYPE_ITEM, menuTypeItem.name)
            putExtra(LocationActivity.EXTRA_IS_SHORT_CUT, true)
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun getIcon(context: Context, @DrawableRes drawableResId: Int): Icon {
        // Throws if the resource cannot be loaded as a drawable.
        val drawable = ContextCompat.getDrawable(context, drawableResId)!!
        drawable.setTint(ContextCompat.getColor(context, R.color.main_color))
        val bitmap = ImageUtils.createBitmapFromDrawable(drawable)
        return Icon.createWithBitmap(bitmap)
    }

    fun remove(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return
        removeInternal(context)
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun removeInternal(context: Context) {
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        shortcutManager.removeAllDynamicShortcuts()
        // removeAllDynamicShortcuts does not touch shortcuts the user has pinned, so the same ids
        // are also disabled.
        shortcutManager.disableShortcuts(getShortCutIds())
    }

    /**
     * These ids must match the "id" + name pattern used in createShortCut.
     */
    private fun getShortCutIds(): List<String> {
        val ids = arrayListOf<String>()
        ids.add("id${MenuTypeItem.MENU.name}")
        ids.add("id${MenuTypeItem.SALE.name}")
        ids.add("id${MenuTypeItem.ORDER_HISTORY.name}")
        return ids
    }
}
