package com.velvenex.ecuador.modules.stadium

import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.Stadium

/**
 * Retry action for the [StadiumViewModel.stadium] request: asks again for the screen's stadium.
 */
internal class StadiumRetryAction(private val observer: StadiumObserver, private val resource: Resource<Stadium>) : () -> Unit {

    override fun invoke() {
        observer.fragment.viewModel.stadium(observer.fragment.stadiumId)
    }
}
