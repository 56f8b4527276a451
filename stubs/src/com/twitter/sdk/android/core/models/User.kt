// Stand-in for Twitter Kit's User model: the fields of a Twitter user that the app reads, as the
// users/show JSON names them; the library is not served here.
package com.twitter.sdk.android.core.models

import com.google.gson.annotations.SerializedName

class User(
    @JvmField @SerializedName("name") val name: String = "",
    @JvmField @SerializedName("screen_name") val screenName: String = "",
    @JvmField @SerializedName("followers_count") val followersCount: Int = 0,
    @JvmField @SerializedName("profile_image_url_https") val profileImageUrlHttps: String = ""
)
