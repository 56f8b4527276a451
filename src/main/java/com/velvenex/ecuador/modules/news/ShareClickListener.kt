/*
 * Shares the selected news item when clicked. It first removes the fragment's bar offset listener
 * from the app bar, then adds it back 200 ms later through a Handler on the click's thread.
 */
package com.velvenex.ecuador.modules.news

import android.os.Handler
import android.view.View
import com.google.android.material.appbar.AppBarLayout
import com.velvenex.ecuador.R
import com.velvenex.ecuador.modules.main.MainActivity

internal class ShareClickListener(private val fragment: NewDetailsFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // A click does nothing when no item is selected.
        fragment.selectedNew?.let { new ->
            (fragment.listener as? MainActivity)?.run {
                findViewById<AppBarLayout>(R.id.appBarLayout)?.removeOnOffsetChangedListener(fragment.barListener)
            }
            fragment.listener?.shareNew(new)
            // The host is checked again when the delay ends, so the listener is only reattached if
            // it is still a MainActivity.
            Handler().postDelayed({
                (fragment.listener as? MainActivity)?.run {
                    findViewById<AppBarLayout>(R.id.appBarLayout)?.addOnOffsetChangedListener(fragment.barListener)
                }
            }, 200)
        }
    }
}
