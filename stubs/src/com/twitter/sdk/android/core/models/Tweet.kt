// Stand-in for Twitter Kit's Tweet model: one tweet of a timeline; the library is not served here.
package com.twitter.sdk.android.core.models

import com.google.gson.annotations.SerializedName

class Tweet(
    @JvmField @SerializedName("id") val id: Long = 0,
    @JvmField @SerializedName("text") val text: String = ""
)
