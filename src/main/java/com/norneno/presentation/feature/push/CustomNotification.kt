/*
 * Builds a system notification that shows a push message under the app name and routes both
 * tapping and dismissing it as broadcasts to NotificationStateChangeReceiver. buildNotify
 * assembles the notification and uses the private helpers for the small icon and the two
 * PendingIntents. Both PendingIntents use the push type's ordinal as their request code.
 */
package com.norneno.presentation.feature.push

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import com.norneno.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.push.PushType
import com.norneno.domain.receiver.NotificationStateChangeReceiver

class CustomNotification(private val context: Context) {

    fun buildNotify(message: String, channelId: String, menuTypeItem: MenuTypeItem, pushType: PushType): Notification {
        val mBuilder = NotificationCompat.Builder(context, channelId)
        mBuilder.setContentTitle(context.getString(R.string.app_name))
        mBuilder.setContentText(message)
        // BigTextStyle lets the full message expand past the single line that setContentText shows
        // when collapsed.
        mBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
        mBuilder.setContentIntent(getOpenPendingIntent(menuTypeItem, pushType))
        mBuilder.setDeleteIntent(getDeletePendingIntent(pushType))
        mBuilder.setColor(ContextCompat.getColor(context, R.color.main_color))
        mBuilder.setSmallIcon(getSmallIcon())
        mBuilder.setDefaults(Notification.DEFAULT_ALL)
        mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
        // Auto-cancel removes the notification once it is tapped, so the delete intent is not the
        // only way it leaves the shade.
        mBuilder.setAutoCancel(true)
        return mBuilder.build()
    }

    private fun getSmallIcon(): Int {
        // API 21 and above use the dedicated push icon; older versions fall back to the launcher
        // icon.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.drawable.ic_push_notification else R.drawable.ic_launcher
    }

    private fun getOpenPendingIntent(menuTypeItem: MenuTypeItem, pushType: PushType): PendingIntent {
        val intent = NotificationStateChangeReceiver.getOpenIntent(context, menuTypeItem, pushType)
        // With flags 0, a later call with the same push type and an intent that matches by
        // filterEquals gets back the existing PendingIntent, including its original extras.
        return PendingIntent.getBroadcast(context, pushType.ordinal, intent, 0)
    }

    private fun getDeletePendingIntent(pushType: PushType): PendingIntent {
        val intent = NotificationStateChangeReceiver.getDeleteIntent(context, pushType)
        return PendingIntent.getBroadcast(context, pushType.ordinal, intent, 0)
    }
}
