/*
 * Runs as a coroutine body that checks whether a PUSH_ID is stored, then sets the notifications
 * switch and its description to match.
 */
package com.velvenex.ecuador.modules.settings

import android.content.Context
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.prefs

import kotlinx.coroutines.CoroutineScope

/**
 * Shows the notifications switch and description again from the stored state once an unregister
 * has gone through.
 */
class PushRegistrationRefresh(private val observer: PushRegistrationObserver<*>) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val fragment = observer.fragment
        // Returns without doing anything when the fragment has lost its host or its view.
        val context = fragment.listener as? Context ?: return
        val view = fragment.view ?: return
        val push = context.prefs.contains("PUSH_ID")
        // NotificationsCheckedChangeListener compares against this same PUSH_ID test, so if it is
        // set on the switch, this change sends no request.
        view.findViewById<SwitchCompat>(R.id.notificationSwitch).isChecked = push
        view.findViewById<TextView>(R.id.notificationsDescriptionTextView).text =
                fragment.getString(if (push) R.string.notifications_description_on else R.string.notifications_description_off)
    }
}
