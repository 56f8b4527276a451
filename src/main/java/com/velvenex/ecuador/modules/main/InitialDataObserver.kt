/*
 * Drives the loading indicator from the initial-data resource status: loading shows it, and
 * success and error both hide it. On success, the view model's notification bundle goes to the
 * activity and the right-hand data is set up. On error, an alert offers a retry button wired to
 * InitialDataRetryCallback with this observer as its parent.
 */
package com.velvenex.ecuador.modules.main

import androidx.lifecycle.Observer
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.InitialDataResponse
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.DialogHelper

class InitialDataObserver<T>(internal val activity: MainActivity): Observer<Resource<InitialDataResponse>> {

    override fun onChanged(resource: Resource<InitialDataResponse>) {
        when (resource.status) {
            Resource.Status.LOADING -> {
                DialogHelper.getInstance().showLoadingAlert(activity, show = true)
            }
            Resource.Status.SUCCESS -> {
                DialogHelper.getInstance().showLoadingAlert(activity, show = false)
                activity.manageNotification(activity.viewModel.notificationBundle)

                // This setup runs only while activity.seasons is null; when seasons is already
                // set, a later success only handles the notification.
                if (activity.seasons == null) {
                    activity.initRightData()
                    activity.setUpCompetitionSelector()
                }
            }
            Resource.Status.ERROR -> {
                DialogHelper.getInstance().showLoadingAlert(activity, show = false)
                DialogHelper.getInstance().showOKAlert(activity, R.string.ups, R.string.initial_data_error,
                    R.drawable.ic_warning_circle, R.string.retry, InitialDataRetryCallback(this))
            }
        }
    }
}
