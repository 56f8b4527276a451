/*
 * Keeps the favourites screen in step with the selected tab: it moves the view pager to the tab's
 * position, swaps the toolbar images in MainActivity and animates the header color toward the
 * tab's color. The animation starts from the fragment's latestColor, which every frame updates, so
 * a switch during a running animation continues from the color on screen. Afterwards any open
 * competitions or search panel is closed.
 */
package com.velvenex.ecuador.modules.favourites

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.flaviofaria.kenburnsview.KenBurnsView
import com.google.android.material.tabs.TabLayout
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.ConstantsHelper
import com.velvenex.ecuador.modules.main.MainActivity

internal class FavouritesTabSelectedListener(private val tabLayout: TabLayout?, private val mainActivity: MainActivity, private val fragment: FavouritesFragment) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Nothing happens when the tab layout is null or the fragment's view has no view pager;
        // requireView itself throws if the fragment has no view.
        if (tabLayout != null && fragment.requireView().findViewById<View?>(R.id.favouritesViewPager) != null) {
            val viewPagerComments = fragment.requireView().findViewById<ViewPager>(R.id.favouritesViewPager)
            viewPagerComments.currentItem = tabLayout.selectedTabPosition

            // Positions 0, 1 and 2 map to teams, clubs and players; any other position falls
            // through to competitions.
            val finalColor = when (tabLayout.selectedTabPosition) {
                0 -> {
                    mainActivity.findViewById<KenBurnsView>(R.id.kenBurgsToolbarView).setImageResource(R.drawable.favourite_teams)
                    mainActivity.findViewById<ImageView>(R.id.collapsingCenterImageView).setImageResource(R.drawable.ic_favourite_team)
                    ContextCompat.getColor(mainActivity, R.color.teams)
                }
                1 -> {
                    mainActivity.findViewById<KenBurnsView>(R.id.kenBurgsToolbarView).setImageResource(R.drawable.favourite_clubs)
                    mainActivity.findViewById<ImageView>(R.id.collapsingCenterImageView).setImageResource(R.drawable.ic_favourite_club)
                    ContextCompat.getColor(mainActivity, R.color.clubs)
                }
                2 -> {
                    mainActivity.findViewById<KenBurnsView>(R.id.kenBurgsToolbarView).setImageResource(R.drawable.favourite_players)
                    mainActivity.findViewById<ImageView>(R.id.collapsingCenterImageView).setImageResource(R.drawable.ic_favourite_player)
                    ContextCompat.getColor(mainActivity, R.color.players)
                }
                else -> {
                    mainActivity.findViewById<KenBurnsView>(R.id.kenBurgsToolbarView).setImageResource(R.drawable.favourite_competitions)
                    mainActivity.findViewById<ImageView>(R.id.collapsingCenterImageView).setImageResource(R.drawable.ic_favourite_competition)
                    ContextCompat.getColor(mainActivity, R.color.competitions)
                }
            }

            // With no earlier color the animation starts from transparent; ArgbEvaluator blends
            // each channel separately, since plain int interpolation of packed colors would pass
            // through wrong intermediate colors.
            val colorAnim = ObjectAnimator.ofInt(mainActivity, "backgroundColor", fragment.latestColor ?: ContextCompat.getColor(mainActivity, android.R.color.transparent), finalColor)
            colorAnim.setEvaluator(ArgbEvaluator())
            colorAnim.duration = 325
            colorAnim.addUpdateListener {
                val color = it.animatedValue as Int
                // Each frame's color goes through ConstantsHelper.colorWithAlpha with 0.2f before
                // it is set as the background.
                mainActivity.findViewById<View>(R.id.collapsingBackgroundView).setBackgroundColor(ConstantsHelper.colorWithAlpha(color, 0.2f))
                fragment.latestColor = color
            }
            colorAnim.start()

            // The competitions panel is checked before the search panel, and each is closed with a
            // different showSearching call.
            if (fragment.isShowingCompetitionsPanel) { fragment.showSearching(false, true) }
            if (fragment.isShowingSearchPanel) { fragment.showSearching(false) }
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) = Unit
    override fun onTabUnselected(tab: TabLayout.Tab?) = Unit
}
