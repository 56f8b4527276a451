// Stand-in for firebase-messaging's FirebaseMessaging. Topic subscriptions live at Google's push
// server, which can't be reached here: this one keeps the subscribed topics in the app's preferences.
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

class FirebaseMessaging private constructor(private val context: Context) {

    private fun change(topic: String, add: Boolean): Task<Void> {
        val store = context.getSharedPreferences("firebase_messaging_topics", Context.MODE_PRIVATE)
        val topics = store.getStringSet("topics", setOf())!!.toMutableSet()
        if (add) topics.add(topic) else topics.remove(topic)
        store.edit().putStringSet("topics", topics).commit()
        return Tasks.forResult(null)
    }

    fun subscribeToTopic(topic: String) = change(topic, true)

    fun unsubscribeFromTopic(topic: String) = change(topic, false)

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseMessaging(FirebaseApp.getInstance().applicationContext)
    }
}
