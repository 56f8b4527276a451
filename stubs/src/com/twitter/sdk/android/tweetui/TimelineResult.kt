// Stand-in for Twitter Kit's TimelineResult: the items a timeline load brought; the library is not
// served here.
package com.twitter.sdk.android.tweetui

class TimelineResult<T>(@JvmField val items: List<T>)
