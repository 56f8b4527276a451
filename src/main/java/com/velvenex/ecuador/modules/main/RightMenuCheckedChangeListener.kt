/*
 * Animates the right menu between two constraint layouts when its radio group changes: the
 * competitions button selects the shortcuts layout, and any other id selects the plain one. The
 * new constraints are applied inside a 350 ms ChangeBounds transition with a slight overshoot. The
 * transition's listener refreshes the left menu when it ends.
 */
package com.velvenex.ecuador.modules.main

import android.view.animation.OvershootInterpolator
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import com.velvenex.ecuador.R

class RightMenuCheckedChangeListener(val activity: MainActivity): RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(activity.findViewById<ConstraintLayout>(R.id.rightMenu))

        val newConstraintSet = ConstraintSet()
        if (checkedId == R.id.competitionsRadioButton) {
            newConstraintSet.clone(activity, R.layout.activity_main_right_menu_shortcuts)
        } else {
            newConstraintSet.clone(activity, R.layout.activity_main_right_menu)
        }

        val changeBounds = ChangeBounds()
        changeBounds.duration = 350L
        changeBounds.addListener(RightMenuTransitionListener(this))
        changeBounds.interpolator = OvershootInterpolator(0.8F)
        // beginDelayedTransition has to run before applyTo so that the constraint change is
        // captured and animated rather than applied at once.
        TransitionManager.beginDelayedTransition(activity.findViewById<ConstraintLayout>(R.id.rightMenu), changeBounds)
        newConstraintSet.applyTo(activity.findViewById<ConstraintLayout>(R.id.rightMenu))
    }
}
