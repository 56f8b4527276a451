/*
 * Listens to the right menu's bounds transition and refreshes the activity's left menu once it
 * ends; the other callbacks stay empty because the interface requires them.
 */
package com.velvenex.ecuador.modules.main

import androidx.transition.Transition

class RightMenuTransitionListener(private val parent: RightMenuCheckedChangeListener): Transition.TransitionListener {

    override fun onTransitionResume(transition: Transition) {

    }

    override fun onTransitionPause(transition: Transition) {

    }

    override fun onTransitionCancel(transition: Transition) {

    }

    override fun onTransitionStart(transition: Transition) {

    }

    override fun onTransitionEnd(transition: Transition) {
        parent.activity.refreshLeftMenu()
    }
}
