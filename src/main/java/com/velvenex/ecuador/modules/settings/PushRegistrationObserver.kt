/*
 * Mirrors each state of a push registration or unregistration request onto the settings screen's
 * notification switch, Lottie animation and description text. The fragment's viewModel.registering
 * flag is read on every update to tell which direction is in progress, so it has to match the
 * request being observed. Loading swaps the switch for the animation. Success and error swap them
 * back and set the switch: to the requested state on success, the opposite on error. Errors also
 * go to ErrorManagementHelper with retry and cancel callbacks.
 */
package com.velvenex.ecuador.modules.settings

import android.app.Activity
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer

import com.airbnb.lottie.LottieAnimationView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PushRegistrationObserver<T>(val fragment: SettingsFragment) : Observer<Resource<Boolean>> {
    override fun onChanged(resource: Resource<Boolean>?) {
        // The non-null assertion throws on a null resource, and every branch calls requireView(),
        // which throws when the fragment has no view, so updates must arrive only while the view
        // exists.
        when(resource!!.status) {
            // The switch is hidden by alpha, not visibility, with the animation shown in its
            // place; the text names the direction given by viewModel.registering.
            Resource.Status.LOADING -> {
                fragment.requireView().findViewById<SwitchCompat>(R.id.notificationSwitch).alpha = 0f
                fragment.requireView().findViewById<LottieAnimationView>(R.id.lottieNotificationsView).alpha = 1f
                fragment.requireView().findViewById<LottieAnimationView>(R.id.lottieNotificationsView).playAnimation()
                fragment.requireView().findViewById<TextView>(R.id.notificationsDescriptionTextView).text =
                        fragment.getString(if (fragment.viewModel.registering)
                            R.string.registering_push else R.string.unregistering_push)
            }
            Resource.Status.SUCCESS -> {
                fragment.requireView().findViewById<SwitchCompat>(R.id.notificationSwitch).alpha = 1f
                fragment.requireView().findViewById<LottieAnimationView>(R.id.lottieNotificationsView).alpha = 0f
                fragment.requireView().findViewById<LottieAnimationView>(R.id.lottieNotificationsView).cancelAnimation()
                // Checked after registering, unchecked after unregistering.
                if (fragment.viewModel.registering) {
                    fragment.requireView().findViewById<SwitchCompat>(R.id.notificationSwitch).isChecked = true
                    fragment.requireView().findViewById<TextView>(R.id.notificationsDescriptionTextView).text =
                            fragment.getString(R.string.notifications_description_on)
                } else {
                    fragment.requireView().findViewById<SwitchCompat>(R.id.notificationSwitch).isChecked = false
                    fragment.requireView().findViewById<TextView>(R.id.notificationsDescriptionTextView).text =
                            fragment.getString(R.string.notifications_description_off)
                    // Only a successful unregister launches PushRegistrationRefresh with this
                    // observer, as a GlobalScope coroutine on the main dispatcher, so it is not
                    // tied to the fragment's lifecycle.
                    GlobalScope.launch(Dispatchers.Main, block = PushRegistrationRefresh(this))
                }
            }
            Resource.Status.ERROR -> {
                fragment.requireView().findViewById<SwitchCompat>(R.id.notificationSwitch).alpha = 1f
                fragment.requireView().findViewById<LottieAnimationView>(R.id.lottieNotificationsView).alpha = 0f
                fragment.requireView().findViewById<LottieAnimationView>(R.id.lottieNotificationsView).cancelAnimation()
                // On failure the switch goes back to the state it had before the request
                if (fragment.viewModel.registering) {
                    fragment.requireView().findViewById<SwitchCompat>(R.id.notificationSwitch).isChecked = false
                    fragment.requireView().findViewById<TextView>(R.id.notificationsDescriptionTextView).text =
                            fragment.getString(R.string.notifications_description_off)
                } else {
                    fragment.requireView().findViewById<SwitchCompat>(R.id.notificationSwitch).isChecked = true
                    fragment.requireView().findViewById<TextView>(R.id.notificationsDescriptionTextView).text =
                            fragment.getString(R.string.notifications_description_on)
                }
                (fragment.listener as? Activity)?.let {
                    activity ->
                        ErrorManagementHelper.instance.manageError(
                            activity = activity,
                            exception = resource.exception,
                            auxText = if (fragment.viewModel.registering)
                                ErrorHelper.registerForPushError(null) else ErrorHelper.unregisterForPushError(null),
                            retry = PushRegistrationErrorRetry(this, resource),
                            cancel = PushRegistrationErrorCancel)
                }
            }
        }
    }
}
