/*
 * Plays one YouTube video, chosen by the "videoId" extra, in a player card over a blurred
 * background, and lets the user close it, optionally recording that choice in preferences.
 * onCreate reads the extras and stops and hides the loading animation. onResume sets up the player
 * once, wires the close button and draws the shared blur into the background. When the player is
 * ready it loads the video and attaches the full-screen listener, which moves the player view
 * between the card and the outer container and switches orientation.
 * Application.instance.blurryComposer is shared state that every finishing path of the close
 * button, and onDestroy, sets to null.
 */
package com.velvenex.ecuador.modules.youtube

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.velvenex.ecuador.Application
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.FullScreenHelper
import com.velvenex.ecuador.helpers.getPrefs
import com.velvenex.ecuador.modules.base.BaseActivity

class YoutubeActivity : BaseActivity() {
    /**
     * Filled only from the "videoId" extra and null when that is absent; it is both the video
     * loaded in onReady and the preference key written by the close dialog.
     */
    private var videoId: String? = null
    private var videoTitle: String? = null
    /**
     * Created in addFullScreenListenerToPlayer just before the listener that uses it is added, so
     * it is null until the player reports ready.
     */
    var fullScreenHelper: FullScreenHelper? = null
    /**
     * Guards the one-time player setup in onResume; it is not saved in the instance state, so a
     * recreated activity runs the setup again.
     */
    private var playerInitialized = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.youtube_outstanding_view)

        intent.extras?.getString("videoId")?.let {
            videoId = it
        }

        // The title goes straight to the text view; without the extra, the layout's own text
        // stays.
        intent.extras?.getString("videoTitle")?.let {
            findViewById<TextView>(R.id.youtubeTitleTextView).apply {
                text = it
            }
        }

        findViewById<LottieAnimationView>(R.id.lottieAnimationView).apply {
            cancelAnimation()
            visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        Log.e("ON", "RESUME: $videoId")

        findViewById<LottieAnimationView>(R.id.lottieAnimationView).playAnimation()

        if (!playerInitialized) {
            playerInitialized = true
            // Ties the player to this activity's lifecycle.
            lifecycle.addObserver(findViewById<YouTubePlayerView>(R.id.youtubePlayerView))
            // The observer and initialize are added only on the first resume, not each time the
            // activity comes back to the foreground.
            findViewById<YouTubePlayerView>(R.id.youtubePlayerView).initialize(object : YouTubePlayerListener {

                override fun onReady(youTubePlayer: YouTubePlayer) {
                    // Playback starts at 0 seconds. The full-screen listener is added only from
                    // here, so full-screen handling exists only once the player is ready.
                    youTubePlayer.loadVideo(videoId!!, 0f)
                    addFullScreenListenerToPlayer(findViewById(R.id.youtubePlayerView))
                }

                override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {}
                override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {}
                override fun onPlaybackQualityChange(youTubePlayer: YouTubePlayer, playbackQuality: PlayerConstants.PlaybackQuality) {}
                override fun onPlaybackRateChange(youTubePlayer: YouTubePlayer, playbackRate: PlayerConstants.PlaybackRate) {}
                override fun onApiChange(youTubePlayer: YouTubePlayer) {}
                override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {}
                override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {}
                override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {}
                override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {}
            })
        }

        // Set again on every resume, replacing the previous listener; the extras are read at tap
        // time.
        findViewById<ImageView>(R.id.closeOutstandingView).setOnClickListener {
            // getBoolean returns false for a missing key, so only an explicit isOutstanding = true
            // reaches the three-button dialog; anything else closes at once.
            if (intent.extras != null &&
                intent.extras!!.getBoolean("isOutstanding")) {
                DialogHelper.getInstance().showThreeButtonsAlert(
                    this@YoutubeActivity,
                    R.string.close_youtube_video_title,
                    R.string.close_youtube_video_description,
                    R.drawable.ic_warning_circle,
                    R.string.close_forever, {
                        // The video id itself is the key, so the flag is kept per video in
                        // preferences.
                        getPrefs(this@YoutubeActivity).edit().putBoolean(videoId, true).apply()
                        Application.instance.blurryComposer = null
                        finish()
                    },
                    R.string.close_until_reopen, {
                        // Appends "," plus the id to the stored list; starting from an empty
                        // value, ids a then b give ",a,b", so such a list begins with a comma.
                        getPrefs(this@YoutubeActivity).edit().putString("dontOpenUntilReopen", "${getPrefs(this@YoutubeActivity).getString("dontOpenUntilReopen", "") ?: ""},$videoId").apply()
                        Application.instance.blurryComposer = null
                        finish()
                    },
                    R.string.cancel
                )
            } else {
                Application.instance.blurryComposer = null
                finish()
            }
        }

        // Posted so it runs after the view is attached; if the composer was already cleared, the
        // background keeps what the layout gives it.
        findViewById<ImageView>(R.id.youtubeBackgroundImageView).post {
            Application.instance.blurryComposer?.into(findViewById(R.id.youtubeBackgroundImageView))
        }
    }

    /**
     * In full screen the player leaves the card's layout and is added at full size to the outer
     * container, and on exit it goes back with wrap-content height. Each move removes the view
     * from its current parent first, because addView throws IllegalStateException for a child that
     * still has a parent.
     */
    private fun addFullScreenListenerToPlayer(youTubePlayerView: YouTubePlayerView) {
        fullScreenHelper = FullScreenHelper(this)
        youTubePlayerView.addFullScreenListener(object : YouTubePlayerFullScreenListener {

            override fun onYouTubePlayerEnterFullScreen() {
                // Forces landscape while full screen; exit switches to portrait.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                fullScreenHelper?.enterFullScreen()

                (findViewById<YouTubePlayerView>(R.id.youtubePlayerView).parent as? ViewGroup)?.removeView(findViewById<YouTubePlayerView>(R.id.youtubePlayerView))

                findViewById<YouTubePlayerView>(R.id.youtubePlayerView).layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                findViewById<ConstraintLayout>(R.id.youtubeOutstandingContainerView).addView(findViewById<YouTubePlayerView>(R.id.youtubePlayerView))

                // The card is hidden because the player no longer sits inside it.
                findViewById<CardView>(R.id.youtubeCardView).visibility = View.GONE
            }

            override fun onYouTubePlayerExitFullScreen() {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                fullScreenHelper?.exitFullScreen()
                // The card is made visible before the player is added back into its inner layout.
                findViewById<CardView>(R.id.youtubeCardView).visibility = View.VISIBLE

                (findViewById<YouTubePlayerView>(R.id.youtubePlayerView).parent as? ViewGroup)?.removeView(findViewById<YouTubePlayerView>(R.id.youtubePlayerView))

                findViewById<YouTubePlayerView>(R.id.youtubePlayerView).layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                findViewById<ConstraintLayout>(R.id.youtubeCardViewConstraintLayout).addView(findViewById<YouTubePlayerView>(R.id.youtubePlayerView))
            }
        })
    }

    /**
     * A back press in full screen only leaves full screen; a later press outside full screen
     * closes the activity.
     */
    override fun onBackPressed() {
        if (findViewById<YouTubePlayerView>(R.id.youtubePlayerView).isFullScreen()) {
            findViewById<YouTubePlayerView>(R.id.youtubePlayerView).exitFullScreen()
        } else {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Passing 0 for both animations turns off the transition played as this activity pauses or
        // leaves.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared blur even when the screen closes by the back key rather than the close
        // button.
        Application.instance.blurryComposer = null
    }
}
