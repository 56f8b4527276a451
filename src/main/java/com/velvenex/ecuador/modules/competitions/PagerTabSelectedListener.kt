/*
 * Keeps the competition ViewPager in step with the selected tab and loads the data the newly shown
 * page needs through the fragment's view model. For each page, it asks the pager adapter for the
 * fragment at that position. It compares the group and match day that fragment already shows
 * against the parent fragment's current ones and skips the request when they match. Match days are
 * 1-based while the parent fragment stores a 0-based index, so every check and request uses the
 * index plus one. Before most requests, it records on the parent fragment the match day being
 * requested.
 */
package com.velvenex.ecuador.modules.competitions

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velvenex.ecuador.R
import com.velvenex.ecuador.modules.competitions.calendar.CalendarFragment
import com.velvenex.ecuador.modules.competitions.classification.ClassificationFragment
import com.velvenex.ecuador.modules.competitions.cruces.CrucesFragment
import com.velvenex.ecuador.modules.competitions.fairplay.FairPlayFragment
import com.velvenex.ecuador.modules.competitions.results.ResultsFragment
import com.velvenex.ecuador.modules.competitions.stats.StatsFragment
import com.yarolegovich.discretescrollview.DiscreteScrollView

class PagerTabSelectedListener(private val fragment: CompetitionsFragment) :
    TabLayout.OnTabSelectedListener {

    /**
     * Reselecting the current tab does not reload anything.
     */
    override fun onTabReselected(p0: TabLayout.Tab?) {
    }

    override fun onTabUnselected(p0: TabLayout.Tab?) {
    }

    /**
     * The tab argument is ignored; the position is read back from the TabLayout itself.
     */
    override fun onTabSelected(p0: TabLayout.Tab?) {
        // findViewById returns null when these views are absent, so this bails out, but the
        // fragment's view itself must still exist or the !! throws.
        if (fragment.view!!.findViewById<TabLayout>(R.id.competitionTabLayout) == null || fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager) == null) {
            return
        }

        // Every page starts with the match-day picker visible; only the cruces branch hides it
        // again.
        fragment.view!!.findViewById<DiscreteScrollView>(R.id.horizontalPicker).visibility = View.VISIBLE
        // The pager follows the tab, and the when below reads the page index back from the pager.
        fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).currentItem = fragment.view!!.findViewById<TabLayout>(R.id.competitionTabLayout).selectedTabPosition

        // Page indices above 7 match no branch and trigger no load.
        when (fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).currentItem) {

            0 -> {

                // The cast yields null when the adapter is missing or the page is not a
                // ResultsFragment, so the comparison fails and a fresh request is made. Example:
                // with currentMatchDayIndex 2 and page 0 already showing match day 3 of the same
                // group, nothing reloads.
                if (((fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager), 0) as? ResultsFragment)?.showingGroupId == fragment.groupId) && (((fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager), 0) as? ResultsFragment)?.showingMatchDay == fragment.currentMatchDayIndex + 1))) {
                    return
                }

                // Results record the requested match day in currentMatchDay, while the other pages
                // use their requesting fields.
                fragment.currentMatchDay = fragment.currentMatchDayIndex + 1
                fragment.viewModel.results(fragment.groupId, fragment.currentMatchDayIndex + 1)
            }

            1 -> {
                // In cruce mode page 1 holds a CrucesFragment that depends only on the group;
                // otherwise it holds classification for the current match day.
                if (CompetitionsFragment.isCruce) {
                    // Cruces have no match day, so the picker is hidden.
                    fragment.view!!.findViewById<DiscreteScrollView>(R.id.horizontalPicker).visibility = View.GONE
                    if ((fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager), 1) as? CrucesFragment)?.showingGroupId != fragment.groupId) {
                        fragment.viewModel.cruces(fragment.groupId)
                    }
                }
                else {
                    if (((fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager), 1) as? ClassificationFragment)?.showingGroupId == fragment.groupId) && (((fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager), 1) as? ClassificationFragment)?.showingMatchDay == fragment.currentMatchDayIndex + 1))) {
                        return
                    }

                    fragment.requestingClassificationMatchDay = fragment.currentMatchDayIndex + 1
                    fragment.viewModel.classification(fragment.groupId, fragment.currentMatchDayIndex + 1)
                }
            }

            2 -> {

                // As on pages 3 to 6, this is set before the early return, so the recorded match
                // day is updated even when no request follows.
                fragment.requestingCalendarMatchDay = fragment.currentMatchDayIndex + 1

                if (((fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager), 2) as? CalendarFragment)?.showingGroupId == fragment.groupId) && (((fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager), 2) as? CalendarFragment)?.showingMatchDay == fragment.currentMatchDayIndex + 1))) {
                    return
                }

                fragment.requestingCalendarMatchDay = fragment.currentMatchDayIndex + 1
                // The calendar request takes only the group; the match day is kept only in
                // requestingCalendarMatchDay on the fragment.
                fragment.viewModel.calendar(fragment.groupId)
            }

            3 -> {
                fragment.requestingScorersMatchDay = fragment.currentMatchDayIndex + 1
                // Pages 3 to 6 all hold StatsFragment instances, each looked up by its own
                // position, so each one keeps its own shown group and match day.
                if (((fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager), 3) as? StatsFragment)?.showingGroupId == fragment.groupId) && (((fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager), 3) as? StatsFragment)?.showingMatchDay == fragment.currentMatchDayIndex + 1))) {
                    return
                }
                fragment.requestingScorersMatchDay = fragment.currentMatchDayIndex + 1
                fragment.viewModel.scorers(fragment.groupId, fragment.currentMatchDayIndex + 1)
            }

            4 -> {
                fragment.requestingGoalkeepersMatchDay = fragment.currentMatchDayIndex + 1
                if (((fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager), 4) as? StatsFragment)?.showingGroupId == fragment.groupId) && (((fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager), 4) as? StatsFragment)?.showingMatchDay == fragment.currentMatchDayIndex + 1))) {
                    return
                }
                fragment.requestingGoalkeepersMatchDay = fragment.currentMatchDayIndex + 1
                fragment.viewModel.goalkeepers(fragment.groupId, fragment.currentMatchDayIndex + 1)
            }

            5 -> {
                fragment.requestingAdmonitionsMatchDay = fragment.currentMatchDayIndex + 1
                if (((fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager), 5) as? StatsFragment)?.showingGroupId == fragment.groupId) && (((fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager), 5) as? StatsFragment)?.showingMatchDay == fragment.currentMatchDayIndex + 1))) {
                    return
                }
                fragment.requestingAdmonitionsMatchDay = fragment.currentMatchDayIndex + 1
                fragment.viewModel.admonitions(fragment.groupId, fragment.currentMatchDayIndex + 1)
            }

            6 -> {
                fragment.requestingSanctionsMatchDay = fragment.currentMatchDayIndex + 1
                if (((fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager), 6) as? StatsFragment)?.showingGroupId == fragment.groupId) && (((fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager), 6) as? StatsFragment)?.showingMatchDay == fragment.currentMatchDayIndex + 1))) {
                    return
                }
                // Unlike the branches above, sanctions set their requesting field only before the
                // check, not again before the request.
                fragment.viewModel.sanctions(fragment.groupId, fragment.currentMatchDayIndex + 1)
            }

            7 -> {
                // Fair play has no match day: it reloads only when the group changes.
                if ((fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager), 7) as? FairPlayFragment)?.showingGroupId == fragment.groupId) {
                    return
                }
                fragment.viewModel.fairPlay(fragment.groupId)
            }
        }
    }
}
