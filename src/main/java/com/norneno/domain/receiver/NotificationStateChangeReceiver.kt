/*
 * Reports what the user did with a push notification and, on a tap, opens the location screen. The
 * companion builds explicit intents aimed at this receiver, each carrying an action and a push
 * type. onReceive reads them back: a tap records a click and starts LocationActivity, while a
 * dismissal records a swipe.
 */
package com.norneno.domain.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.norneno.analytics.eventprovider.PushEvents
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.push.PushType
import com.norneno.domain.managers.CrashlyticsManager
import com.norneno.presentation.feature.locations.activity.LocationActivity

class NotificationStateChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // Intents without an action are dropped before any extra is read, so nothing is reported
        // for them.
        if (intent == null || intent.action.isNullOrEmpty()) return
        try {
            // A missing push type is logged as an error, but the event is still reported, counted
            // as PLAIN.
            val pushType = intent.getSerializableExtra(KEY_PUSH_TYPE) as PushType? ?: run {
                CrashlyticsManager.logThrowable(IllegalArgumentException("Action without PushType"))
                PushType.PLAIN
            }
            when (intent.action) {
                ACTION_OPEN -> {
                    PushEvents.clickOnPush(pushType)
                    openLocationActivity(context, data = intent)
                }
                ACTION_DELETE -> PushEvents.swipePush(pushType)
            }
        } catch (e: Exception) {
            // Failures in reading extras, reporting or starting the activity are logged rather
            // than thrown out of the receiver.
            CrashlyticsManager.logThrowable(e)
        }
    }

    private fun openLocationActivity(context: Context, data: Intent) {
        // With no item type the screen opens on MENU, and the enum's name is passed rather than
        // the enum itself.
        val menuTypeItem = (data.getSerializableExtra(KEY_ITEM_TYPE) as MenuTypeItem?) ?: MenuTypeItem.MENU
        val intent = Intent(context, LocationActivity::class.java)
        intent.putExtra(LocationActivity.EXTRA_TYPE_ITEM, menuTypeItem.name)
        // The activity is started from a receiver's context, which requires a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    companion object {
        private const val KEY_ITEM_TYPE = "KEY_ITEM_TYPE"
        private const val KEY_PUSH_TYPE = "KEY_PUSH_TYPE"
        private const val ACTION_OPEN = "ACTION_OPEN"
        private const val ACTION_DELETE = "ACTION_DELETE"

        fun getOpenIntent(context: Context, menuTypeItem: MenuTypeItem, pushType: PushType) =
            getIntentWithAction(
                context,
                ACTION_OPEN,
                pushType = pushType
            ).apply {
                putExtra(KEY_ITEM_TYPE, menuTypeItem)
            }

        fun getDeleteIntent(context: Context, pushType: PushType) =
            getIntentWithAction(
                context,
                ACTION_DELETE,
                pushType = pushType
            )

        private fun getIntentWithAction(
            context: Context,
            actionValue: String,
            pushType: PushType
        ) =
            Intent(context, NotificationStateChangeReceiver::class.java).apply {
                // The action selects the branch in onReceive, and any other action does nothing
                // there.
                action = actionValue
                putExtra(KEY_PUSH_TYPE, pushType)
            }
    }

}
