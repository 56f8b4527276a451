/*
 * Forwards a left-menu click position straight to the activity's leftItemSelected; only the
 * parent's activity is used.
 */
package com.velvenex.ecuador.modules.main

class LeftMenuItemClickCallback(val parent: RefreshLeftMenuCoroutine): ((Int) -> Unit) {

    override fun invoke(position: Int) {
        parent.activity.leftItemSelected(position)
    }
}
