package com.velvenex.ecuador.modules.settings

import android.content.Context
import android.widget.CompoundButton
import android.widget.Toast

import com.velvenex.ecuador.R

/**
 * Turning the caches switch on clears Glide's caches, says so and turns the switch back off.
 */
class CachesCheckedChangeListener(private val fragment: SettingsFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (!isChecked) return
        (fragment.listener as? Context)?.let {
            fragment.clearMemory()
            Toast.makeText(it, R.string.caches_cleared, Toast.LENGTH_LONG).show()
            buttonView?.isChecked = false
        }
    }
}
