/*
 * Supplies the five tabs of the team screen. Each page's fragment is built from the same team, and
 * its title comes from string resources.
 */
package com.velvenex.ecuador.modules.team

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Team

class TeamFragmentAdapter(val context : Context, fragmentManager: FragmentManager, val team : Team) :
    FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Positions 0 to 3 map to info, crew, matches and stats. The else branch covers position 4 and
     * any larger index, so keep the order in step with getPageTitle and getCount.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> TeamInfoFragment.newInstance(team)
            1 -> TeamCrewFragment.newInstance(team)
            2 -> TeamMatchesFragment.newInstance(team)
            3 -> TeamStatsFragment.newInstance(team)
            else -> TeamAdvancedStatsFragment.newInstance(team)
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> context.getString(R.string.team_tab_1)
            1 -> context.getString(R.string.team_tab_2)
            2 -> context.getString(R.string.team_tab_3)
            3 -> context.getString(R.string.team_tab_4)
            else -> context.getString(R.string.team_tab_5)
        }
    }

    override fun getCount() = 5
}
