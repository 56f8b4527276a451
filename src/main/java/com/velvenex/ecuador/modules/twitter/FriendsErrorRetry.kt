package com.velvenex.ecuador.modules.twitter

import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.TwitterFriendship

/**
 * Retry callback that shows loading, then asks for the friendship with the account again.
 */
class FriendsErrorRetry(private val observer: FriendsObserver, private val resource: Resource<List<TwitterFriendship>>): () -> Unit {
    override fun invoke() {
        observer.fragment.showLoading()
        observer.fragment.viewModel.friends("LigaProEC")
    }
}
