// Stand-in for Twitter Kit's Result: what a successful Twitter call hands its callback; the
// library is not served here.
package com.twitter.sdk.android.core

class Result<T>(@JvmField val data: T)
