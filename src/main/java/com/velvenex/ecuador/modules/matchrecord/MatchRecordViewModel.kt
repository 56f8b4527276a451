/*
 * Fetches a match record through the shared repository and reports progress as a Resource in
 * LiveData: loading first, then either success carrying the record or error carrying an
 * AppException.
 */
package com.velvenex.ecuador.modules.matchrecord

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvenex.ecuador.entities.MatchRecord
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.AppException
import com.velvenex.ecuador.helpers.rest.RestApiCallback
import com.velvenex.ecuador.helpers.rest.RestRepository

class MatchRecordViewModel : ViewModel() {

    /**
     * Assigned only in onSuccess, so reading it before a successful fetch throws
     * UninitializedPropertyAccessException.
     */
    lateinit var record: MatchRecord
    val matchRecordLiveData = MutableLiveData<Resource<MatchRecord>>()

    fun matchRecord(matchId : String, groupId: String, localTeamId: String) {

        // Uses value rather than postValue, so this method must be called on the main thread.
        matchRecordLiveData.value = Resource.loading()

        RestRepository.getInstance().matchRecord(matchId, groupId, localTeamId, object: RestApiCallback<MatchRecord> {
            override fun onSuccess(response: MatchRecord) {
                record = response
                matchRecordLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                // The error text is the localized message when it is non-empty, otherwise the
                // throwable's toString.
                val exception =
                    AppException(
                        if (throwable.localizedMessage.isNullOrEmpty()) throwable.toString() else throwable.localizedMessage!!
                    )
                matchRecordLiveData.value = Resource.error(exception)
            }
        })
    }
}
