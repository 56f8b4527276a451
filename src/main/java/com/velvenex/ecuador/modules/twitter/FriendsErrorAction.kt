package com.velvenex.ecuador.modules.twitter

import android.view.View
import android.widget.RelativeLayout
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.TwitterFriendship

/**
 * Error action callback that reveals the disabled container, as the user data's error does.
 */
class FriendsErrorAction(private val observer: FriendsObserver, private val resource: Resource<List<TwitterFriendship>>): () -> Unit {
    override fun invoke() {
        observer.fragment.requireView().findViewById<RelativeLayout>(R.id.disabledContainerView).visibility = View.VISIBLE
    }
}
