/*
 * Animates a shared element's bounds, transform and image scaling at the same time; the stadium
 * details screen uses it as its enter transition.
 */
package com.velvenex.ecuador.modules.stadium

import androidx.transition.ChangeBounds
import androidx.transition.ChangeImageTransform
import androidx.transition.ChangeTransform
import androidx.transition.TransitionSet

class StadiumDetailsTransition : TransitionSet() {

    init {
        ordering = TransitionSet.ORDERING_TOGETHER
        addTransition(ChangeBounds()).addTransition(ChangeTransform()).addTransition(ChangeImageTransform())
    }
}
