// Stand-in for Twitter Kit's TwitterException: a failed Twitter request or sign-in; the library is
// not served here.
package com.twitter.sdk.android.core

open class TwitterException(message: String) : RuntimeException(message)
