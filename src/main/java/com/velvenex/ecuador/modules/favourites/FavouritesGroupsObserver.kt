/*
 * Reacts to each state of the groups load on the favourites screen: loading and success toggle the
 * group loader, and success hands any non-null list to the fragment. On error it hides the loader
 * and passes the failure to ErrorManagementHelper with a retry action and a closing callback. That
 * callback steps the selector back, to the competition list when there is exactly one phase and to
 * the phase list otherwise.
 */
package com.velvenex.ecuador.modules.favourites

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemType
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemView
import com.velvenex.ecuador.entities.Group
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper

internal class FavouritesGroupsObserver(val fragment: FavouritesFragment) : Observer<Resource<List<Group>>> {
    override fun onChanged(resource: Resource<List<Group>>) {
        when (resource.status) {
            Resource.Status.LOADING -> fragment.showLoading(CompetitionSelectorItemType.GROUP.value)
            Resource.Status.SUCCESS -> {
                fragment.hideLoading(CompetitionSelectorItemType.GROUP.value)
                // A success with null data only hides the loader, and groupsRetrieved is not
                // called.
                resource.data?.let { fragment.groupsRetrieved(it) }
            }
            // The whole error branch, including hideLoading, runs only when the fragment's
            // listener is an Activity; otherwise the error state is ignored.
            Resource.Status.ERROR -> (fragment.listener as? Activity)?.let {
                fragment.hideLoading(CompetitionSelectorItemType.GROUP.value)
                ErrorManagementHelper.getInstance().manageError(it, resource.exception, null, ErrorHelper.groupsError(null), 0, 0, GroupsErrorRetryAction(this, resource), null, {
                    // If phases is null the callback does nothing.
                    fragment.phases?.size?.let {  size ->
                        if (size == 1) {
                            // With exactly one phase the selection is reset and the competition
                            // step is reopened instead of the phase step.
                            fragment.selectedPhase = null
                            fragment.selectedGroup = null
                            fragment.selectedCompetition = null

                            fragment.requireView().findViewById<CompetitionSelectorItemView>(R.id.favouritePhasesSelectorItem).findViewById<TextView>(R.id.valueTextView).visibility = View.GONE
                            fragment.requireView().findViewById<CompetitionSelectorItemView>(R.id.favouriteCompetitionsSelectorItem).findViewById<TextView>(R.id.valueTextView).visibility = View.GONE
                            fragment.requireView().findViewById<CompetitionSelectorItemView>(R.id.favouriteCompetitionsSelectorItem).open()
                            // The panel height is one header plus one row per item: with
                            // itemHeight 50, recyclerItemHeight 40 and 3 competitions it is 50 + 3
                            // × 40 = 170, and a null list gives just 50.
                            fragment.showOrHide(CompetitionSelectorItemType.COMPETITION, fragment.requireView().findViewById(R.id.favouriteCompetitionsSelectorItem), fragment.itemHeight + (if (fragment.competitions != null) fragment.competitions!!.size * fragment.recyclerItemHeight else 0), null)
                        } else {
                            // Otherwise the phase selector shows groupsPrevious again and reopens.
                            fragment.requireView().findViewById<CompetitionSelectorItemView>(R.id.favouritePhasesSelectorItem).findViewById<TextView>(R.id.valueTextView).text = fragment.viewModel.groupsPrevious
                            fragment.requireView().findViewById<CompetitionSelectorItemView>(R.id.favouritePhasesSelectorItem).open()
                            fragment.showOrHide(CompetitionSelectorItemType.PHASE, fragment.requireView().findViewById(R.id.favouritePhasesSelectorItem), fragment.itemHeight + (if (fragment.phases != null) fragment.phases!!.size * fragment.recyclerItemHeight else 0), null)
                        }
                    }
                })
            }
            else -> Unit
        }
    }
}
