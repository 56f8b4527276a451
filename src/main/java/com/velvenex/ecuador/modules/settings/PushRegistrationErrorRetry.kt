package com.velvenex.ecuador.modules.settings

import com.velvenex.ecuador.entities.Resource

/**
 * The error dialog's retry: the same register or unregister request again.
 */
class PushRegistrationErrorRetry(private val observer: PushRegistrationObserver<*>, private val resource: Resource<Boolean>) : () -> Unit {
    override fun invoke() {
        observer.fragment.viewModel.registerPush(observer.fragment.viewModel.registering)
    }
}
