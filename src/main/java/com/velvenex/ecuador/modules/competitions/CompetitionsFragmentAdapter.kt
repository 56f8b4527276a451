/*
 * Supplies the eight pages of the competition pager: results, then classification or knockout
 * rounds, calendar, four stats pages sharing StatsFragment, and fair play.
 * FragmentStatePagerAdapter creates pages lazily through getItem. Changes to matchDay or isCruce
 * therefore only reach pages created after the change.
 */
package com.velvenex.ecuador.modules.competitions

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.velvenex.ecuador.entities.CompetitionInformationResponse
import com.velvenex.ecuador.modules.competitions.calendar.CalendarFragment
import com.velvenex.ecuador.modules.competitions.classification.ClassificationFragment
import com.velvenex.ecuador.modules.competitions.cruces.CrucesFragment
import com.velvenex.ecuador.modules.competitions.fairplay.FairPlayFragment
import com.velvenex.ecuador.modules.competitions.results.ResultsFragment
import com.velvenex.ecuador.modules.competitions.stats.StatsFragment

class CompetitionsFragmentAdapter(
    val context: Context,
    val groupId: String,
    val groupName: String,
    private val competitionInformation: CompetitionInformationResponse,
    var matchDay: Int,
    var isCruce: Boolean,
    fragmentManager: FragmentManager
) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getCount(): Int = 8

    override fun getItem(position: Int): Fragment {
        return when (position) {
            // Matches are sorted by matchDate, and a null list gives an empty page.
            0 -> ResultsFragment.newInstance(
                groupId = groupId,
                groupName = groupName,
                matches = competitionInformation.matches.orEmpty().sortedBy { it.matchDate() },
                matchDay = matchDay
            )
            // Position 1 is one of two fragments, chosen by isCruce, which is why the host's
            // CLASSIFICATION and CRUCES constants share it.
            1 ->
                if (!isCruce) ClassificationFragment.newInstance(groupId, groupName, matchDay)
                else CrucesFragment.newInstance(groupId, groupName)
            2 -> CalendarFragment.newInstance(groupId, matchDay)
            // The second argument picks the stats kind, 0 to 3 for positions 3 to 6.
            3 -> StatsFragment.newInstance(groupId, 0, currentMatchDay = matchDay)
            4 -> StatsFragment.newInstance(groupId, 1, currentMatchDay = matchDay)
            5 -> StatsFragment.newInstance(groupId, 2, currentMatchDay = matchDay)
            6 -> StatsFragment.newInstance(groupId, 3, currentMatchDay = matchDay)
            else -> FairPlayFragment.newInstance(groupId)
        }
    }
}
