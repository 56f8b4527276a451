// Stand-in for firebase-messaging's RemoteMessage: a push message's data, and its notification
// part when the data marks one in the push protocol's keys (gcm.n.e = 1, gcm.n.title, gcm.n.body).
package com.google.firebase.messaging

class RemoteMessage private constructor(val data: Map<String, String>) {

    class Notification(val title: String?, val body: String?)

    val notification: Notification?
        get() = if (data["gcm.n.e"] == "1") Notification(data["gcm.n.title"], data["gcm.n.body"]) else null

    /** A message to the given address (where it is sent from is no concern here). */
    class Builder(@Suppress("UNUSED_PARAMETER") to: String) {
        private val data = LinkedHashMap<String, String>()

        fun addData(key: String, value: String) = apply { data[key] = value }

        fun build() = RemoteMessage(data)
    }
}
