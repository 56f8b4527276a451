/*
 * Reacts to each state of an unsubscribe request for the fragment's selected ticker. While it is
 * pending, a loading dialog is shown. On success the fragment either shows the server's expected
 * error message or removes the ticker from the favourites list and clears the selection. On
 * failure the shared error handler gets the exception, and its retry sends the unsubscribe again
 * with this same observer attached.
 */
package com.velvenex.ecuador.modules.favourites

import android.app.Activity
import android.app.AlertDialog
import androidx.lifecycle.Observer
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.SubscribeToEntityResponse
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class FavouritesUnsubscribeObserver(private val fragment: FavouritesFragment) : Observer<Resource<SubscribeToEntityResponse>> {
    override fun onChanged(resource: Resource<SubscribeToEntityResponse>) {
        // Only react while the listener is an Activity that can host dialogs
        (fragment.listener as? Activity)?.let { activity ->
            when(resource.status) {
                Resource.Status.LOADING -> DialogHelper.getInstance().showLoadingAlert(activity, R.string.loading, true)
                Resource.Status.SUCCESS -> {
                    DialogHelper.getInstance().showLoadingAlert(activity, show = false)

                    // Post-success UI work runs in a coroutine on the main thread; if the response
                    // carries no data, nothing further happens.
                    GlobalScope.launch(Dispatchers.Main) {
                        resource.data?.apply {

                            // Skips every UI update only when the listener reports it is not
                            // resumed; a null listener gives null, not false, so the work still
                            // runs.
                            if(fragment.listener?.isResume() == false) {
                                return@launch
                            }

                            when(resource.hasExpectedErrorMessage()) {
                                true -> AlertDialog.Builder(activity)
                                    .setMessage(message)
                                    .create().show()

                                else -> {
                                    // selectedTicker is passed here before it is reset to null two
                                    // lines below, so swapping these steps would lose the ticker
                                    // to remove.
                                    fragment.favouritesAdapter.removeChild(fragment.selectedTicker)
                                    fragment.updateStatus()
                                    fragment.selectedTicker = null
                                }
                            }
                        }
                    }
                }

                Resource.Status.ERROR -> {
                    DialogHelper.getInstance().showLoadingAlert(activity, show = false)

                    // Retry reads the ticker from the response data; if the data or its ticker is
                    // null, the retry lambda returns without sending anything.
                    ErrorManagementHelper.getInstance().manageError(
                        activity,
                        resource.exception,
                        error = ErrorHelper.subscribeToEntityError(
                            null,
                            false
                        ),
                        onRetry = {
                            fragment.viewModel.unsubscribe(resource.data?.ticker ?: return@manageError)
                                .observe(fragment.viewLifecycleOwner, fragment.observers.unsubscribeObserver)
                        },
                        onErrorCallback = {}
                    )
                }
            }
        }
    }
}
