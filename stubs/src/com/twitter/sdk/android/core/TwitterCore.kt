// Stand-in for Twitter Kit's TwitterCore: the process-wide holder of the Twitter sessions, with no
// session until one is signed in; the library is not served here.
package com.twitter.sdk.android.core

class TwitterCore private constructor() {

    val sessionManager: SessionManager<TwitterSession> = SessionManager()

    companion object {
        private val core = TwitterCore()

        @JvmStatic
        fun getInstance(): TwitterCore = core
    }
}
