/*
 * Handles incoming GCM messages by their action value and turns each one into a notification
 * through CustomNotification, then records it with PushEvents. Order-status pushes build their
 * text from message_key using StatusOrderMapper. Plain and sale pushes need a message field. Each
 * notification uses its PushType ordinal as its id, so a new push replaces the shown one of the
 * same type.
 */
package com.norneno.data.ws.services

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationManagerCompat

import com.norneno.R
import com.norneno.analytics.eventprovider.PushEvents
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.push.PushType
import com.norneno.domain.managers.StatusOrderMapper
import com.norneno.presentation.feature.push.CustomNotification
import com.google.android.gms.gcm.GcmListenerService

class GcmIntentService : GcmListenerService() {

    override fun onMessageReceived(from: String?, data: Bundle?) {
        if (data != null) {
            super.onMessageReceived(from, data)

            // A message without an action is treated as PLAIN_NOTIFY and shown as a plain push.
            val action = data.getString(KEY_ACTION, PLAIN_NOTIFY)

            if (ORDER_NOTIFY == action) {
                val messageKey = data.getString(KEY_MESSAGE_KEY)
                sendOrderNotify(messageKey, PushType.ORDER)
                PushEvents.receivedPush(PushType.ORDER)
            } else {
                val message = data.getString(KEY_MESSAGE)
                if (message != null && action != null) {
                    // An action other than the known ones falls through, and nothing is shown or
                    // recorded.
                    when (action) {
                        PLAIN_NOTIFY -> {
                            show(message, MenuTypeItem.MENU, PushType.PLAIN)
                            PushEvents.receivedPush(PushType.PLAIN)
                        }
                        SALE_NOTIFY -> {
                            show(message, MenuTypeItem.SALE, PushType.SALE)
                            PushEvents.receivedPush(PushType.SALE)
                        }
                    }
                }
            }
        }
    }

    private fun sendOrderNotify(messageKey: String?, type: PushType) {
        val status = StatusOrderMapper.normalizeName(this, messageKey)
        // The status name fills the placeholder in the push_change_order_status string.
        val message = String.format(getString(R.string.push_change_order_status), status)
        show(message, MenuTypeItem.ORDER_HISTORY, type)
    }

    private fun show(message: String, menuTypeItem: MenuTypeItem, type: PushType) {
        val notification = CustomNotification(this).buildNotify(message, PUSH_CHANNEL, menuTypeItem, type)
        val notificationManager = NotificationManagerCompat.from(this)

        // Notification channels exist only from Android O. The channel is created before notify on
        // every push, so it exists when the notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
        }

        // The id is the PushType ordinal, so a second push of the same type replaces the first
        // instead of adding a new one.
        notificationManager.notify(type.ordinal, notification)
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannel() {
        val name = getString(R.string.app_name)
        val notificationChannel = NotificationChannel(PUSH_CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannels(listOf(notificationChannel))
    }
}

private const val SALE_NOTIFY = "new_sale"
private const val ORDER_NOTIFY = "change_status_order"
private const val PLAIN_NOTIFY = "no"
private const val KEY_ACTION = "action"
private const val KEY_MESSAGE = "message"
private const val PUSH_CHANNEL = "Push"
private const val KEY_MESSAGE_KEY = "message_key"
