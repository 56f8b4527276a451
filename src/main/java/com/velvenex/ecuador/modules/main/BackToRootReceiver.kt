/*
 * Receives broadcasts and, for any non-null intent, switches the main activity back to the home
 * fragment.
 */
package com.velvenex.ecuador.modules.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class BackToRootReceiver(private val activity: MainActivity): BroadcastReceiver() {

    override fun onReceive(contxt: Context?, intent: Intent?) {
        intent?.let {
            with(GlobalScope) {
                // The fragment load is posted to the main dispatcher, so it runs on the UI thread.
                launch(Dispatchers.Main) {
                    activity.loadFragment(FragmentType.Home)
                }
            }
        }
    }

}
