// Stand-in for Twitter Kit's TwitterAuthClient: Twitter sign-in. Twitter is not reachable here, so
// every sign-in reports failure and no session is made; the library is not served here.
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.Intent
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession

class TwitterAuthClient {

    /** activity is where a real sign-in would start; here the callback hears of the failure at once. */
    @Suppress("UNUSED_PARAMETER")
    fun authorize(activity: Activity, callback: Callback<TwitterSession>) {
        callback.failure(TwitterException("Twitter sign-in is not available"))
    }

    /** A real sign-in would finish here; as none starts, there is nothing to finish. */
    @Suppress("UNUSED_PARAMETER")
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
