/*
 * Receives Firebase Cloud Messaging pushes, shows each one as a tappable system notification, and
 * keeps the backend registration in step with the device's push token. onMessageReceived pulls the
 * notification text and data-payload fields from an incoming message and may download an image. It
 * passes them to sendNotification, which packs the fields as extras into a MainActivity intent and
 * posts the notification. Token refreshes go through onNewToken to a comparison with the token
 * stored in shared preferences, and only a changed token triggers the backend calls. The stored
 * token is written only after the add-user call succeeds, so a failed attempt is sent again on the
 * next refresh.
 */
package com.velvenex.ecuador.helpers.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.getPrefs
import com.velvenex.ecuador.helpers.rest.NoParametersRestApiCallback
import com.velvenex.ecuador.helpers.rest.RestApiCallback
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.main.MainActivity
import java.net.HttpURLConnection
import java.net.URL

private const val TAG = "FBMessagingService"
private const val NOTIFICATION_INFO = 16515073
private const val NOTIFICATION_INFO_REQUEST = 16515074


class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val messageBody = remoteMessage.notification?.body
        val messageTitle = remoteMessage.notification?.title
        val notificationUrl = remoteMessage.data["url"]
        val notificationType = remoteMessage.data["notification_type"]
        val notificationCompetition = remoteMessage.data["competicion_id"]
        val notificationPhase = remoteMessage.data["fase_id"]
        val notificationGroup = remoteMessage.data["group_id"]
        val notificationMatch = remoteMessage.data["match_id"]
        val notificationPlayerId = remoteMessage.data["player_id"]
        val notificationMatchDay = remoteMessage.data["match_day"]
        val url = remoteMessage.data["url_img"]
        // A message without a notification body, such as a data-only push, shows nothing, and the
        // image is fetched only when a body is present.
        if (messageBody != null) {
            var bitmap : Bitmap? = null
            if (url != null) {
                // The download blocks this method until the image arrives or fails; a failure
                // yields null and the notification is shown without a picture.
                bitmap = getBitmapfromUrl(url)
            }
            if (messageTitle != null) {
                sendNotification(
                    messageBody,
                    messageTitle,
                    notificationUrl,
                    notificationType,
                    notificationCompetition,
                    notificationPhase,
                    notificationGroup,
                    notificationMatch,
                    notificationPlayerId,
                    notificationMatchDay,
                    bitmap
                )
            } else {
                sendNotification(
                    messageBody,
                    messageTitle,
                    notificationUrl,
                    notificationType,
                    notificationCompetition,
                    notificationPhase,
                    notificationGroup,
                    notificationMatch,
                    notificationPlayerId,
                    notificationMatchDay,
                    bitmap
                )
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private fun sendNotification(
        messageBody: String,
        messageTitle: String?,
        notificationUrl: String?,
        notificationType: String?,
        notificationCompetition: String?,
        notificationPhase: String?,
        notificationGroup: String?,
        notificationMatch: String?,
        notificationPlayerId: String?,
        notificationMatchDay : String?,
        bitmap : Bitmap?
    ) {
        // Only non-null payload fields become extras, so MainActivity must treat each of those
        // keys as optional, while title and body are always present, the title falling back to an
        // empty string.
        val intent = Intent(this, MainActivity::class.java)
        if (notificationUrl!=null) {intent.putExtra("url",notificationUrl)}
        if (notificationType!=null) {intent.putExtra("notification_type",notificationType)}
        if (notificationCompetition!=null) {intent.putExtra("competicion_id",notificationCompetition)}
        if (notificationPhase!=null) {intent.putExtra("fase_id",notificationPhase)}
        if (notificationGroup!=null) {intent.putExtra("group_id",notificationGroup)}
        if (notificationMatch!=null) {intent.putExtra("match_id",notificationMatch)}
        if (notificationPlayerId!=null) {intent.putExtra("player_id",notificationPlayerId)}
        if (notificationMatchDay!=null) {intent.putExtra("match_day",notificationMatchDay)}
        intent.putExtra("title", messageTitle ?: "")
        intent.putExtra("body", messageBody)

        // The constant request code with FLAG_CANCEL_CURRENT cancels the earlier pending intent
        // for this activity, so a tap delivers only the newest notification's extras;
        // FLAG_IMMUTABLE stops the holder from filling in or changing the intent.
        val pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_INFO_REQUEST, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val channelId = "com.velvenex.ecuador.channelId"

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(channelId, channelName, importance)
            channel.description = getString(R.string.app_notification_channel_description)
            channel.enableLights(true)
            channel.lightColor = -65536
            channel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            channel.enableVibration(true)
            notificationManager.createNotificationChannel(channel)
        }

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        notificationBuilder
            .setAutoCancel(true) //Automatically delete the notification
            .setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis()) //Set the time that the event occurred. Notifications in the panel are sorted by this time.
            .setSmallIcon(R.drawable.notification_small_icon)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(notificationSoundUri)
            .setContentIntent(pendingIntent)
        // With an image the expanded notification shows the large picture; without one it stays a
        // plain text notification.
        if (bitmap!=null) {
            notificationBuilder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
        }
        if (messageTitle!=null) {
            notificationBuilder.setContentTitle(messageTitle)
        }

        // Fixed id, so each new push replaces the notification already shown rather than adding
        // another.
        notificationManager.notify(NOTIFICATION_INFO, notificationBuilder.build())
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        shouldSendRegistrationToServer(token)
    }

    private fun shouldSendRegistrationToServer(refreshedToken: String) {
        // A missing stored token reads as null, which never equals the refreshed token, so the
        // first token is always sent.
        val preferredToken: String? = getPrefs(this).getString("registeredFirebaseToken", null)
        if (refreshedToken != preferredToken) {
            sendRegistrationToServer(refreshedToken)
        }
    }

    private fun sendRegistrationToServer(refreshedToken: String) {
        val editor = getPrefs(this).edit()
        // This flag is written immediately, before either backend call has answered.
        editor.putBoolean("iSpotAlreadySent", true)
        editor.apply()
        RestRepository.getInstance().addUser(
            object : NoParametersRestApiCallback {
                override fun onSuccess() {
                    // Storing the token only on success lets shouldSendRegistrationToServer try
                    // the same token again next time; the editor already applied once is reused
                    // for this second write.
                    editor.putString("registeredFirebaseToken", refreshedToken)
                    editor.apply()
                }

                override fun onFailure(throwable: Throwable) {
                }
            }, refreshedToken

        )
        // Runs independently of addUser, and its result is ignored either way.
        RestRepository.getInstance().registerForPush(
            true,
            object : RestApiCallback<Boolean> {
                override fun onSuccess(response: Boolean) {
                }

                override fun onFailure(throwable: Throwable) {
                }

            })
    }

    /**
     * Opens an HTTP connection to the URL and decodes the response body into a bitmap. Any
     * exception, such as a malformed URL or an I/O error, is caught and turns into null, and
     * decodeStream also returns null for data it can't decode.
     */
    fun getBitmapfromUrl(imageUrl: String): Bitmap? {
        var bitmap: Bitmap?
        var connection: HttpURLConnection? = null
        try {
            val url = URL(imageUrl)
            connection = url.openConnection() as HttpURLConnection
            connection.setDoInput(true)
            connection.connect()
            val inputStream = connection.inputStream
            // use closes the stream, and finally disconnects the connection whether decoding
            // succeeds or throws.
            bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            bitmap = null
        } finally {
            connection?.disconnect()
        }
        return bitmap
    }


}
