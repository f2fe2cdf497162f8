package com.ralnelin.fakegpslocation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.broadcast.LocalBroadcasts

/**
 * Receives the notification's Stop action and tells the app to stop mocking.
 */
class NotificationBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "NOTIFICATION_ACTION_STOP") {
            LocalBroadcasts.send(context, "EVENT_STOP")
        }
    }
}
