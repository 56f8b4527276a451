/*
 * Applies a match-day choice from the horizontal picker. When the chosen index differs from the
 * adapter's selected item, it scrolls the picker, marks the new item selected and redraws it and
 * its neighbours. It then asks the view model to reload whichever pager page is visible for that
 * match day. Picker indices are zero-based, while the match days sent to the view model and stored
 * on the fragment are one-based.
 */
package com.velvenex.ecuador.modules.competitions

import android.app.Activity
import android.util.DisplayMetrics
import androidx.viewpager.widget.ViewPager
import com.velvenex.ecuador.R
import com.yarolegovich.discretescrollview.DiscreteScrollView

internal class MatchDaySelectedRunnable(private val activity: Activity, private val fragment: CompetitionsFragment, private val index: Int) : Runnable {
    override fun run() {
        // Reselecting the current item does nothing; if the adapter is not a MatchDayAdapter the
        // left side is null, which never equals index, so the block still runs.
        if ((fragment.requireView().findViewById<DiscreteScrollView>(R.id.horizontalPicker).adapter as? MatchDayAdapter)?.selectedItem != index) {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)

            fragment.requireView().findViewById<DiscreteScrollView>(R.id.horizontalPicker).scrollToPosition(index)

            (fragment.requireView().findViewById<DiscreteScrollView>(R.id.horizontalPicker).adapter as? MatchDayAdapter)?.selectedItem = index
            (fragment.requireView().findViewById<DiscreteScrollView>(R.id.horizontalPicker).adapter as? MatchDayAdapter)?.notifyItemChanged(index)

            // Index 0 has no left neighbour, so only later indices refresh index - 1.
            if (index > 0)
                (fragment.requireView().findViewById<DiscreteScrollView>(R.id.horizontalPicker).adapter as? MatchDayAdapter)?.notifyItemChanged(index - 1)

            // With 10 match days, index 9 gives 10 < 10, which is false, so no right neighbour is
            // refreshed; a missing adapter counts as size 0.
            if (index+1 < ((fragment.requireView().findViewById<DiscreteScrollView>(R.id.horizontalPicker).adapter as? MatchDayAdapter)?.matchDays?.size ?: 0))
                (fragment.requireView().findViewById<DiscreteScrollView>(R.id.horizontalPicker).adapter as? MatchDayAdapter)?.notifyItemChanged(index + 1)

            // Reload the data of the visible tab for the selected match day
            when (fragment.requireView().findViewById<ViewPager>(R.id.competitionViewPager).currentItem) {
                // Page order matches the tab titles: 0 results, 1 classification or cruce, 2
                // calendar, 3 scorers, 4 goalkeepers, 5 admonitions, 6 sanctions. Fair play (7) has no
                // match day.
                0 -> {
                    // Example: picking index 2 loads results for match day 3 and makes 3 the
                    // fragment's current match day.
                    fragment.currentMatchDay = index + 1
                    fragment.viewModel.results(fragment.groupId, index + 1)
                }
                1 -> {
                    // The other pages store the requested match day in their own field instead of
                    // currentMatchDay.
                    fragment.requestingClassificationMatchDay = index + 1
                    fragment.viewModel.classification(fragment.groupId, index + 1)
                }
                2 -> {
                    // The calendar request takes only the group id; the chosen match day is kept
                    // only on the fragment.
                    fragment.requestingCalendarMatchDay = index + 1
                    fragment.viewModel.calendar(fragment.groupId)
                }
                3 -> {
                    fragment.requestingScorersMatchDay = index + 1
                    fragment.viewModel.scorers(fragment.groupId, index + 1)
                }
                4 -> {
                    fragment.requestingGoalkeepersMatchDay = index + 1
                    fragment.viewModel.goalkeepers(fragment.groupId, index + 1)
                }
                5 -> {
                    fragment.requestingAdmonitionsMatchDay = index + 1
                    fragment.viewModel.admonitions(fragment.groupId, index + 1)
                }
                6 -> {
                    fragment.requestingSanctionsMatchDay = index + 1
                    fragment.viewModel.sanctions(fragment.groupId, index + 1)
                }
            }
        }
    }
}
