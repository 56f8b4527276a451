// Stand-in for firebase-messaging's FirebaseMessagingService. No push server reaches this machine:
// the service hands a token made by the FirebaseInstanceId stand-in to onNewToken, and messages
// reach onMessageReceived when whoever delivers them calls it.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.getStringExtra("com.google.firebase.messaging.NEW_TOKEN")?.let { onNewToken(it) }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}
}
