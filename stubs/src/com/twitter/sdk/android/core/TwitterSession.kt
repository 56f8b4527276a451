// Stand-in for Twitter Kit's TwitterSession: the signed-in Twitter user; the library is not served
// here.
package com.twitter.sdk.android.core

class TwitterSession(val userId: Long, val userName: String)
