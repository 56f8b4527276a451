/*
 * Turns each state of the competitions request into changes on the favourites screen. Loading
 * shows and hides the spinner on the modality selector. A result goes to the fragment along with
 * the modality id stored on the view model. A failure opens the shared error dialog, whose retry
 * and back actions read the same stored request values.
 */
package com.velvenex.ecuador.modules.favourites

import android.app.Activity
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemType
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemView
import com.velvenex.ecuador.entities.Competition
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper

/**
 * The favourites' counterpart of MainBaseActivity.CompetitionsObserver: drives the competition
 * selector from the competitions resource.
 */
internal class CompetitionsObserver(private val fragment: FavouritesFragment) : Observer<Resource<List<Competition>>> {
    override fun onChanged(it: Resource<List<Competition>>) {
        when (it.status) {
            // The spinner is keyed by the modality type's value, the same key that hideLoading
            // uses in the other branches.
            Resource.Status.LOADING -> fragment.showLoading(CompetitionSelectorItemType.MODALITY.value)
            Resource.Status.SUCCESS -> {
                fragment.hideLoading(CompetitionSelectorItemType.MODALITY.value)
                // A success with null data hides the spinner but passes nothing on, so the
                // selector keeps what it already showed.
                it.data?.let { competitions ->
                    fragment.competitionsRetrieved(competitions, fragment.viewModel.competitionsModalityId)
                }
            }
            // Everything in this branch runs only when the listener is an Activity, because the
            // error dialog is given one; this includes hiding the spinner. Otherwise the error
            // goes by without effect.
            Resource.Status.ERROR -> (fragment.listener as? Activity)?.let { activity ->
                fragment.hideLoading(CompetitionSelectorItemType.MODALITY.value)
                // Retry repeats the request with the stored season, previous value and modality.
                // Back restores the modality selector text and reopens it.
                ErrorManagementHelper.instance.manageError(activity, it.exception, error = ErrorHelper.competitionsError(null), retry = {
                    fragment.viewModel.competitions(fragment.viewModel.competitionsSeasonId, fragment.viewModel.competitionsPrevious, fragment.viewModel.competitionsModalityId)
                }, back = {
                    fragment.requireView().findViewById<CompetitionSelectorItemView>(R.id.favouriteModalitiesSelectorItem).findViewById<TextView>(R.id.valueTextView).text = fragment.viewModel.competitionsPrevious
                    fragment.requireView().findViewById<CompetitionSelectorItemView>(R.id.favouriteModalitiesSelectorItem).open()
                })
            }
        }
    }
}
