/*
 * Handles completion of an instance-id token task by registering the token with the backend. On
 * success it reads the stored push id, falling back to NOT_DEFINED, and starts the registration
 * call. RegisterForPushCallback handles the result and reports it through this listener's
 * callback. A failed task reports its exception, or an ErrorHelper error when there is none.
 */
package com.velvenex.ecuador.helpers.rest

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult
import com.velvenex.ecuador.Application
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.encryptDecrypt
import com.velvenex.ecuador.helpers.getPrefs

class RegisterForPushListener<TResult> internal constructor(private val repository: RestRepository, val callback: RestApiCallback<Boolean>) : OnCompleteListener<InstanceIdResult> {
    override fun onComplete(task: Task<InstanceIdResult>) {
        (if (task.isSuccessful) task.result else null)?.let {
            val newToken = it.token
            val previousPushId = getPrefs(Application.instance).getString("PUSH_ID", "NOT_DEFINED") ?: "NOT_DEFINED"

            // Any earlier registration call the repository still holds is disposed first, so only
            // the newest one can report back.
            repository.registerDisposable?.dispose()
            repository.registerDisposable = repository.call(repository.footballService.registerForPush(RestRepository.ua(), encryptDecrypt(""), previousPushId, "ANDROID", newToken), RegisterForPushCallback(newToken, previousPushId, this))
        } ?: task.exception?.let { callback.onFailure(it) }
        ?: callback.onFailure(Error(ErrorHelper.registerForPushError(null)))

    }
}
