// Stand-in for Twitter Kit's Callback: told whether a Twitter call or sign-in succeeded; the
// library is not served here.
package com.twitter.sdk.android.core

abstract class Callback<T> {
    abstract fun success(result: Result<T>)
    abstract fun failure(exception: TwitterException)
}
