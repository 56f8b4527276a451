package com.velvenex.ecuador.modules.team

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velvenex.ecuador.R

/**
 * Moves the team's pager to the tab picked in the activity's tab bar.
 */
class TabSelectedListener(private val tabLayout: TabLayout, private val fragment: TeamFragment) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The tab bar belongs to the activity and outlives this screen's view.
        val pager = fragment.view?.findViewById<ViewPager>(R.id.teamViewPager) ?: return
        if (tabLayout.selectedTabPosition >= 0) pager.currentItem = tabLayout.selectedTabPosition
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
