/*
 * Retry callback for UserObserver errors: shows the loading indicator, then requests the user data
 * again from the fragment's view model.
 */
package com.velvenex.ecuador.modules.twitter

import com.velvenex.ecuador.entities.Resource
import com.twitter.sdk.android.core.models.User

class ShowLoadingAndUserData(private val observer: UserObserver, private val resource: Resource<User>): () -> Unit {
    override fun invoke() {
        observer.fragment.showLoading()
        observer.fragment.viewModel.userData()
    }
}
