// Stand-in for Twitter Kit's SessionManager: holds the active session, if one is signed in; the
// library is not served here.
package com.twitter.sdk.android.core

class SessionManager<T> {
    /** Null until a session is set, and again after clearActiveSession(). */
    var activeSession: T? = null

    fun clearActiveSession() {
        activeSession = null
    }
}
