/*
 * Reacts to each state of the phases load: loading and success toggle the phase loader, and
 * success passes any non-null list to phasesRetrieved. On error, and only if the fragment's
 * listener is an Activity, it hides the loader and hands the failure to ErrorManagementHelper with
 * a retry lambda and a callback that goes back to the competition step.
 */
package com.velvenex.ecuador.modules.favourites

import android.app.Activity
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemType
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemView
import com.velvenex.ecuador.entities.Phase
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper

internal class FavouritesPhasesObserver(private val fragment: FavouritesFragment) : Observer<Resource<List<Phase>>> {
    override fun onChanged(resource: Resource<List<Phase>>) {
        when (resource.status) {
            Resource.Status.LOADING -> fragment.showLoading(CompetitionSelectorItemType.PHASE.value)
            Resource.Status.SUCCESS -> {
                fragment.hideLoading(CompetitionSelectorItemType.PHASE.value)
                resource.data?.let { fragment.phasesRetrieved(it) }
            }
            Resource.Status.ERROR -> (fragment.listener as? Activity)?.let {
                fragment.hideLoading(CompetitionSelectorItemType.PHASE.value)
                // Retrying calls viewModel.phases again with the season, competition and previous
                // value held in the view model, so those must still describe the failed request
                // when the retry runs.
                ErrorManagementHelper.getInstance().manageError(it, resource.exception, null, ErrorHelper.phasesError(null), 0, 0, { fragment.viewModel.phases(fragment.viewModel.phasesSeasonId, fragment.viewModel.phasesCompetitionId, fragment.viewModel.phasesPrevious) }, null, {
                    // The last callback returns to the competition step, showing
                    // phasesPrevious as the selector value.
                    fragment.requireView().findViewById<CompetitionSelectorItemView>(R.id.favouriteCompetitionsSelectorItem).findViewById<TextView>(R.id.valueTextView).text = fragment.viewModel.phasesPrevious
                    fragment.requireView().findViewById<CompetitionSelectorItemView>(R.id.favouriteCompetitionsSelectorItem).open()
                    // The height is itemHeight plus one recyclerItemHeight per competition, or
                    // itemHeight alone when competitions is null.
                    fragment.showOrHide(CompetitionSelectorItemType.COMPETITION, fragment.requireView().findViewById(R.id.favouriteCompetitionsSelectorItem), fragment.itemHeight + (if (fragment.competitions != null) fragment.competitions!!.size * fragment.recyclerItemHeight else 0), null)
                })
            }
            else -> Unit
        }
    }
}
