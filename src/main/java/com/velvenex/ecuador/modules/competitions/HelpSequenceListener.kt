/*
 * Records in preferences that the competitions help sequence was shown, but only when the sequence
 * finishes; a cancelled sequence leaves the flag unset.
 */
package com.velvenex.ecuador.modules.competitions

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.velvenex.ecuador.helpers.getPrefs
import com.velvenex.ecuador.modules.main.MainActivity

class HelpSequenceListener(private val activity: MainActivity) : TapTargetSequence.Listener {
    override fun onSequenceFinish() {
        activity.getPrefs().edit().putBoolean("CompetitionFragmentHelpShowed", true).apply()
    }

    override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {

    }

    override fun onSequenceCanceled(lastTarget: TapTarget?) {
    }
}
