package com.velvenex.ecuador.modules.settings

import android.content.Context
import android.widget.CompoundButton

import com.velvenex.ecuador.helpers.prefs

/**
 * Registers for push when the switch is turned on and unregisters when it is turned off. A change
 * that only shows the stored state (a PUSH_ID kept or not) asks nothing of the server.
 */
class NotificationsCheckedChangeListener(private val fragment: SettingsFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        (fragment.listener as? Context)?.let {
            if (isChecked != it.prefs.contains("PUSH_ID")) {
                fragment.viewModel.registerPush(isChecked)
            }
        }
    }
}
