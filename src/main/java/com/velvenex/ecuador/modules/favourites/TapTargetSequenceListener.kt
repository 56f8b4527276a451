/*
 * Listens to the favourites tap-target sequence and stores a flag in the app's preferences when
 * the sequence finishes.
 */
package com.velvenex.ecuador.modules.favourites

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.velvenex.ecuador.helpers.getPrefs
import com.velvenex.ecuador.modules.main.MainActivity

/**
 * Marks the favourites help as shown once its whole sequence has finished.
 */
internal class TapTargetSequenceListener(private val activity: MainActivity, private val color: Int,
                                         private val almostBlackColor: Int, private val blackColor: Int) : TapTargetSequence.Listener {
    override fun onSequenceFinish() {
        // The key must match wherever the flag is read. apply writes the value without waiting for
        // it to finish.
        activity.getPrefs().edit().putBoolean("FavouritesFragmentHelpShowed", true).apply()
    }

    override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {
    }

    /**
     * A cancelled sequence writes nothing, so the flag stays unset.
     */
    override fun onSequenceCanceled(lastTarget: TapTarget?) {
    }
}
