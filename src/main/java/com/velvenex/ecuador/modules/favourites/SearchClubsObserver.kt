/*
 * Turns each state of the club search into screen changes. Loading shows the shared loading alert.
 * A result hides the alert and puts a fresh adapter on the search list. A failure hides the alert
 * and opens the error dialog. Nothing happens unless the fragment's listener is an Activity.
 */
package com.velvenex.ecuador.modules.favourites

import android.app.Activity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.SearchClub
import com.velvenex.ecuador.entities.SubscribableEntity
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Hands the clubs found to the search list; a tapped one goes on to the subscription.
 */
internal class SearchClubsObserver(private val fragment: FavouritesFragment) : Observer<Resource<List<SearchClub>>> {
    override fun onChanged(resource: Resource<List<SearchClub>>) {
        (fragment.listener as? Activity)?.let { activity ->
            when (resource.status) {
                Resource.Status.LOADING -> DialogHelper.instance.showLoadingAlert(activity, R.string.loading, true)
                Resource.Status.SUCCESS -> {
                    DialogHelper.instance.showLoadingAlert(activity, show = false)
                    // A new adapter each time drops the earlier results, and null data gives an
                    // empty list. Taps go to SubscribeToSearchClubAction together with this
                    // resource.
                    fragment.requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).adapter =
                        SearchFavouritesAdapter(activity, SubscribableEntity.Club, resource.data ?: listOf(), SubscribeToSearchClubAction(fragment, resource))
                }
                Resource.Status.ERROR -> {
                    DialogHelper.instance.showLoadingAlert(activity, show = false)
                    // Retry runs RetryClubSearchAction, and back does nothing through NoOpAction.
                    ErrorManagementHelper.instance.manageError(activity, resource.exception, error = ErrorHelper.clubsSearchError(null),
                        retry = RetryClubSearchAction(fragment, resource), back = NoOpAction)
                }
            }
        }
    }
}
