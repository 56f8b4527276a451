package com.velvenex.ecuador.modules.team

import android.app.Activity
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.velvenex.ecuador.helpers.getPrefs

/**
 * The team screen's help tour: once it has run to its end, the welcome that offers it is not
 * shown again.
 */
class HelpPressedListener(private val activity: Activity) : TapTargetSequence.Listener {

    override fun onSequenceFinish() {
        activity.getPrefs().edit().putBoolean("TeamFragmentHelpShowed", true).apply()
    }

    override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {
    }

    override fun onSequenceCanceled(lastTarget: TapTarget?) {
    }
}
