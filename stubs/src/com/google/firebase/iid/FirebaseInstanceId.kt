// Stand-in for firebase-iid's FirebaseInstanceId. The real one asks Google Play services for the
// push token, and they are not on this machine: this one makes the id and the token here, once,
// keeps them in the app's preferences, and hands a new token to the app's messaging service.
package com.google.firebase.iid

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseInstanceId private constructor(private val context: Context) {

    fun getInstanceId(): Task<InstanceIdResult> {
        val store = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE)
        val made = store.getString("token", null) == null
        if (made) {
            store.edit().putString("id", UUID.randomUUID().toString()).putString("token", UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID()).commit()
        }
        val result = object : InstanceIdResult {
            override val id = store.getString("id", null)!!
            override val token = store.getString("token", null)!!
        }
        if (made) {
            context.startService(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName)
                    .putExtra("com.google.firebase.messaging.NEW_TOKEN", result.token))
        }
        return Tasks.forResult(result)
    }

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseInstanceId(FirebaseApp.getInstance().applicationContext)
    }
}
