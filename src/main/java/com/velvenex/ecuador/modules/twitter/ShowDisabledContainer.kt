/*
 * Error-action callback for UserObserver that makes the fragment's disabled container visible when
 * invoked; requireView throws if the view is gone.
 */
package com.velvenex.ecuador.modules.twitter

import android.view.View
import android.widget.RelativeLayout
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.twitter.sdk.android.core.models.User

class ShowDisabledContainer(private val observer: UserObserver, private val resource: Resource<User>): () -> Unit {
    override fun invoke() {
        observer.fragment.requireView().findViewById<RelativeLayout>(R.id.disabledContainerView).visibility = View.VISIBLE
    }
}
