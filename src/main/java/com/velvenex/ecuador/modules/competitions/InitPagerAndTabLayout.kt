/*
 * Builds the competition pager for the fragment's group and ties its tab strip to it. It looks up
 * the group's full name through the REST repository. It then creates the page adapter from the
 * competition information, the current match day, the shared isCruce flag and the child fragment
 * manager. Next it links the TabLayout to the ViewPager and overwrites the eight tab titles in
 * page order. Finally it registers a tab selection listener, and since requireView throws without
 * a view, it must run only after the fragment's view exists.
 */
package com.velvenex.ecuador.modules.competitions

import android.content.Context
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.CompetitionInformationResponse
import com.velvenex.ecuador.helpers.rest.RestRepository

internal suspend fun CompetitionsFragment.InitPagerAndTabLayout(competitionInformation: CompetitionInformationResponse) {
    // Without a Context listener the function returns before touching the view, leaving pager and
    // tabs unset.
    val context = listener as? Context ?: return

    val viewPager = requireView().findViewById<ViewPager>(R.id.competitionViewPager)
    viewPager.apply {
        val groupName = RestRepository.getInstance().fullName(context, competitionId, phaseId, groupId)
        
        adapter = CompetitionsFragmentAdapter(context,
            groupId,
            groupName,
            competitionInformation,
            currentMatchDay,
            CompetitionsFragment.isCruce,
            childFragmentManager)
    }

    // setupWithViewPager rebuilds the tabs from the adapter's pages, so the custom titles below
    // must be set after it; getTabAt returns null for a page that does not exist, and that title
    // is then skipped.
    requireView().findViewById<TabLayout>(R.id.competitionTabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.competitionViewPager))
    requireView().findViewById<TabLayout>(R.id.competitionTabLayout).getTabAt(0)?.text = getString(R.string.competition_title_results)

    // Page 1 shows cruce or classification depending on the same isCruce flag passed to the
    // adapter.
    if (CompetitionsFragment.isCruce)
        requireView().findViewById<TabLayout>(R.id.competitionTabLayout).getTabAt(1)?.text = getString(R.string.competition_title_cruce)
    else
        requireView().findViewById<TabLayout>(R.id.competitionTabLayout).getTabAt(1)?.text = getString(R.string.competition_title_classification)
    
    requireView().findViewById<TabLayout>(R.id.competitionTabLayout).getTabAt(2)?.text = getString(R.string.competition_title_calendar)
    requireView().findViewById<TabLayout>(R.id.competitionTabLayout).getTabAt(3)?.text = getString(R.string.competition_title_scorers)
    requireView().findViewById<TabLayout>(R.id.competitionTabLayout).getTabAt(4)?.text = getString(R.string.competition_title_goalkeepers)
    requireView().findViewById<TabLayout>(R.id.competitionTabLayout).getTabAt(5)?.text = getString(R.string.competition_title_admonitions)
    requireView().findViewById<TabLayout>(R.id.competitionTabLayout).getTabAt(6)?.text = getString(R.string.competition_title_sanctions)
    requireView().findViewById<TabLayout>(R.id.competitionTabLayout).getTabAt(7)?.text = getString(R.string.competition_title_fair_play)

    // Each call adds one more listener, so running this function twice on the same view stacks
    // listeners.
    requireView().findViewById<TabLayout>(R.id.competitionTabLayout).addOnTabSelectedListener(PagerTabSelectedListener(this))
}
