/*
 * Provides the sponsor load state as LiveData: LOADING at once, then SUCCESS with mock sponsors
 * three seconds later.
 */
package com.velvenex.ecuador.modules.sponsors

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.Sponsor
import com.velvenex.ecuador.entities.SponsorsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SponsorsViewModel : ViewModel() {

    val sponsorsLiveData: MutableLiveData<Resource<List<Sponsor>>> = MutableLiveData()

    fun sponsors() {
        // Setting value directly requires the main thread, so sponsors() must be called from it,
        // as the fragment does.
        sponsorsLiveData.value = Resource.loading()
        // Each call starts its own delayed job, so two quick calls deliver two success values;
        // this coroutine is not cancelled when the ViewModel is cleared.
        GlobalScope.launch {
            delay(3000)
            GlobalScope.launch(Dispatchers.Main) {
                sponsorsLiveData.value = Resource.success(SponsorsResponse.mock().sponsors)
            }
        }
    }
}
