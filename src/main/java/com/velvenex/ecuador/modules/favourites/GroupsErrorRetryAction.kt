package com.velvenex.ecuador.modules.favourites

import com.velvenex.ecuador.entities.Resource

/**
 * Retry callback that repeats the groups request with the values kept on the view model.
 */
internal class GroupsErrorRetryAction(private val observer: FavouritesGroupsObserver, private val resource: Resource<*>) : () -> Unit {
    override fun invoke() {
        val viewModel = observer.fragment.viewModel
        viewModel.groups(viewModel.groupsSeasonId, viewModel.groupsCompetitionId, viewModel.groupsPhaseId, viewModel.groupsPrevious)
    }
}
