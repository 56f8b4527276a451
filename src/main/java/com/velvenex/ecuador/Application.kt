package com.velvenex.ecuador

import com.velvenex.ecuador.helpers.getPrefs
import jp.wasabeef.blurry.Blurry

/**
 * The app's process-wide state: the instance that helpers reach for a Context, the push id this
 * device registered with, and the blurred capture of the drawer that YoutubeActivity shows.
 */
class Application : android.app.Application() {

    @set:JvmName("assignBlurryComposer")
    var blurryComposer: Blurry.ImageComposer? = null

    fun setBlurryComposer(composer: Blurry.ImageComposer?) {
        blurryComposer = composer
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun pushId(): String? = getPrefs(this).getString("PUSH_ID", null)

    companion object {
        @get:JvmName("application")
        lateinit var instance: Application
            private set

        @JvmStatic
        fun getInstance(): Application = instance
    }
}
