/*
 * Receives the result of an instance-ID token request and writes the token to the log at error
 * level under the "newToken" tag; a failed task or a null result produces no output.
 */
package com.velvenex.ecuador.modules.main

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult

object FcmTokenListener: OnCompleteListener<InstanceIdResult> {

    override fun onComplete(task: Task<InstanceIdResult>) {
            if (!task.isSuccessful) return
            task.result?.let {
                val newToken = it.token
                Log.e("newToken", newToken)
            }
        }
}
