/*
 * When invoked, asks the fragment's view model to retry the club search.
 */
package com.velvenex.ecuador.modules.favourites

import com.velvenex.ecuador.entities.Resource

internal class RetryClubSearchAction(private val fragment: FavouritesFragment, private val resource: Resource<*>) : () -> Unit {
    override fun invoke() = fragment.viewModel.retryClubSearch()
}
