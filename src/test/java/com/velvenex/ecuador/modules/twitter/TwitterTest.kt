package com.velvenex.ecuador.modules.twitter

import com.velvenex.ecuador.BuildConfig
import android.view.View
import android.widget.TextView
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterSession
import com.velvenex.ecuador.AppLauncher
import com.velvenex.ecuador.R
import com.velvenex.ecuador.modules.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es-w411dp-h891dp")
class TwitterTest {

    @After
    fun signOut() {
        TwitterCore.getInstance().sessionManager.clearActiveSession()
    }

    /** The left menu's Twitter row, the fifth from its end. */
    private fun openTwitter(main: MainActivity) {
        AppLauncher.waitFor { main.leftMenuAdapter?.items?.size ?: 0 > 11 }
        AppLauncher.perform(main, "leftItem:${main.leftMenuAdapter!!.items.size - 5}")
        AppLauncher.waitFor { TwitterCore.getInstance().sessionManager.activeSession == null || text(main, R.id.footballFederationTextView).isNotEmpty() }
    }

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /** Whether the stand-in server's signed-in account follows the given one. */
    private fun serverSaysFollowing(name: String) =
            URL("${BuildConfig.SERVER_URL}1.1/friendships/lookup.json?screen_name=$name").readText().contains("\"following\"")

    @Test
    fun withoutASessionTheDisabledContainerShows() {
        val main = AppLauncher.start()
        openTwitter(main)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.disabledContainerView).visibility)
    }

    @Test
    fun withASessionTheAccountShowsAndFollowsAndUnfollowsThroughTheServer() {
        TwitterCore.getInstance().sessionManager.activeSession = TwitterSession(1000000004, "hincha_ecuador")
        val main = AppLauncher.start()
        openTwitter(main)
        assertEquals(View.GONE, main.findViewById<View>(R.id.disabledContainerView).visibility)
        assertEquals("@federación ecuatoriana", text(main, R.id.footballFederationTextView))
        assertEquals("1250001 seguidores", text(main, R.id.footballFederationFollowersTextView))
        assertEquals(main.getString(R.string.follow), text(main, R.id.followUnfollowTextView))

        AppLauncher.perform(main, "click:followUnfollowTextView")
        assertEquals(main.getString(R.string.unfollow), text(main, R.id.followUnfollowTextView))
        assertTrue(serverSaysFollowing("ExampleLeague"))

        AppLauncher.perform(main, "click:followUnfollowTextView")
        assertEquals(main.getString(R.string.follow), text(main, R.id.followUnfollowTextView))
        assertTrue(!serverSaysFollowing("ExampleLeague"))
    }
}
