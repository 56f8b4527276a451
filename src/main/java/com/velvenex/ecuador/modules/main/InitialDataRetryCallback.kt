/*
 * Shows the loading indicator again and reloads initial data with the view model's notification
 * bundle, which must be non-null or the !! throws.
 */
package com.velvenex.ecuador.modules.main

import com.velvenex.ecuador.helpers.DialogHelper

class InitialDataRetryCallback(private val parent: InitialDataObserver<*>): (() -> Unit) {

    override fun invoke() {
        DialogHelper.getInstance().showLoadingAlert(parent.activity, show = true)
        parent.activity.viewModel.initialData(parent.activity.viewModel.notificationBundle!!)
    }
}
