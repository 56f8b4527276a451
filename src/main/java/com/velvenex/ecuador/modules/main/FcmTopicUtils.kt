package com.velvenex.ecuador.modules.main

import com.google.firebase.messaging.FirebaseMessaging

/** Push topics: one per competition group whose notifications the user asked for. */
class FcmTopicUtils {
    companion object {
        fun addOrRemoveTopic(add: Boolean, topic: String) {
            if (add) FirebaseMessaging.getInstance().subscribeToTopic(topic)
            else FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
        }
    }
}
