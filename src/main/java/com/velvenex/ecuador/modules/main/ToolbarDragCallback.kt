/*
 * Decides whether the user may drag the app bar: canDrag is true only for the favourites, player
 * and team screens and false for every other type.
 */
package com.velvenex.ecuador.modules.main

import com.google.android.material.appbar.AppBarLayout

class ToolbarDragCallback(private val type: FragmentType): AppBarLayout.Behavior.DragCallback() {
    override fun canDrag(appBarLayout: AppBarLayout): Boolean {
        return listOf(FragmentType.Favourites, FragmentType.Player, FragmentType.Team).contains(type)
    }
}
