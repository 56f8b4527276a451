/*
 * Turns each state of the player search into screen changes. Loading shows the shared loading
 * alert, a result hides it and fills the search list, and a failure hides it and opens the error
 * dialog. Nothing happens unless the fragment's listener is an Activity.
 */
package com.velvenex.ecuador.modules.favourites

import android.app.Activity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.SearchPlayer
import com.velvenex.ecuador.entities.SubscribableEntity
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Hands the players found to the search list; a tapped one goes on to the subscription.
 */
internal class SearchPlayersObserver(private val fragment: FavouritesFragment) : Observer<Resource<List<SearchPlayer>>> {
    override fun onChanged(resource: Resource<List<SearchPlayer>>) {
        (fragment.listener as? Activity)?.let { activity ->
            when (resource.status) {
                Resource.Status.LOADING -> DialogHelper.instance.showLoadingAlert(activity, R.string.loading, true)
                Resource.Status.SUCCESS -> {
                    DialogHelper.instance.showLoadingAlert(activity, show = false)
                    // A new adapter replaces the earlier results, and null data gives an empty
                    // list. A tapped item that is a SearchPlayer starts
                    // sureToSubscribeToPlayerAction in a coroutine on the main dispatcher, so its
                    // UI work runs on the main thread. Any other item is ignored.
                    fragment.requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).adapter =
                        SearchFavouritesAdapter(activity, SubscribableEntity.Player, resource.data ?: listOf(), { item -> (item as? SearchPlayer)?.let { GlobalScope.launch(Dispatchers.Main) { sureToSubscribeToPlayerAction(activity, fragment, it) } } })
                }
                Resource.Status.ERROR -> {
                    DialogHelper.instance.showLoadingAlert(activity, show = false)
                    // Retry asks the view model to repeat the player search, and back does
                    // nothing.
                    ErrorManagementHelper.instance.manageError(activity, resource.exception, error = ErrorHelper.playersSearchError(null),
                        retry = { fragment.viewModel.retryPlayersSearch() }, back = NoOpAction)
                }
            }
        }
    }
}
