package com.velvenex.ecuador.modules.competitions

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.velvenex.ecuador.entities.CompetitionInformationResponse
import com.velvenex.ecuador.modules.competitions.calendar.CalendarFragment
import com.velvenex.ecuador.modules.competitions.classification.ClassificationFragment
import com.velvenex.ecuador.modules.competitions.cruces.CrucesFragment
import com.velvenex.ecuador.modules.competitions.results.ResultsFragment

/**
 * Three pages: results, then classification or cruces, and calendar (the stats and fair play
 * pages join with the stats tabs).
 */
class CompetitionsFragmentAdapter(
    val context: Context,
    val groupId: String,
    val groupName: String,
    private val competitionInformation: CompetitionInformationResponse,
    var matchDay: Int,
    var isCruce: Boolean,
    fragmentManager: FragmentManager
) : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Must stay in step with getItem. Every position above 1 falls through to the calendar.
     */
    override fun getCount(): Int = 3

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> ResultsFragment.newInstance(
                groupId = groupId,
                groupName = groupName,
                matches = competitionInformation.matches.orEmpty().sortedBy { it.matchDate() },
                matchDay = matchDay
            )
            // isCruce and matchDay are read only when a page is created.
            1 ->
                if (!isCruce) ClassificationFragment.newInstance(groupId, groupName, matchDay)
                else CrucesFragment.newInstance(groupId, groupName)
            else -> CalendarFragment.newInstance(groupId, matchDay)
        }
    }
}
