/*
 * Passes clicks from the article page's JavaScript to the app. performClick sends a local
 * "showPhotoView" broadcast that carries the clicked string as "url" and uses the fragment's
 * listener as the Context.
 */
package com.velvenex.ecuador.modules.news

import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ContentJsBridge (private val fragment: NewDetailsFragment) {
    // Called from the page's JavaScript; asks the host to show the clicked image.
    @JavascriptInterface
    public fun performClick(strl: String) {
        // WebView calls JavaScript interface methods on a background thread, so the broadcast is
        // moved onto the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            (fragment.listener as? Context)?.let {
                Intent("showPhotoView").also { intent ->
                    intent.putExtra("url", strl)
                    LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
                }
            }
        }
    }
}
