/*
 * Keeps the main screen's state across configuration changes and runs its network requests. Each
 * request method first posts a loading Resource to its own LiveData. It then calls the
 * RestRepository singleton, or a TwitterApiClient for user data, and posts success or error from
 * the callback to that same LiveData. Every failure is wrapped in an AppException built the same
 * way. Some methods also copy their arguments into fields that callers can read back later. The
 * remaining flags are plain state set and read by callers.
 */
package com.velvenex.ecuador.modules.main

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvenex.ecuador.entities.Competition
import com.velvenex.ecuador.entities.Group
import com.velvenex.ecuador.entities.ISpotClientDataResponse
import com.velvenex.ecuador.entities.InitialDataResponse
import com.velvenex.ecuador.entities.IsquadLogin
import com.velvenex.ecuador.entities.Phase
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.SubscribableEntity
import com.velvenex.ecuador.entities.SubscribeToEntityResponse
import com.velvenex.ecuador.helpers.AppException
import com.velvenex.ecuador.helpers.rest.RestApiCallback
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.helpers.rest.TwitterApiClient
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.models.User

class MainViewModel: ViewModel() {

    /**
     * Only competitions() assigns these two; reading either before its first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var competitionsSeasonId: String
    lateinit var competitionsPrevious: String
    var competitionsModalityId: String? = null
    var competitionsLiveData: MutableLiveData<Resource<List<Competition>>> = MutableLiveData()
    var phasesLiveData: MutableLiveData<Resource<List<Phase>>> = MutableLiveData()
    var groupsLiveData: MutableLiveData<Resource<List<Group>>> = MutableLiveData()
    /**
     * Set from the subscribe argument at the start of every subscribeToEntity call, so it reflects
     * the latest request even while that request is still loading.
     */
    var subscribing = false
    var subscribeToCompetitionLiveData: MutableLiveData<Resource<SubscribeToEntityResponse>> = MutableLiveData()

    /**
     * Not read or written in this class; because it lives in the ViewModel, it survives the screen
     * being recreated.
     */
    var hasBeenRecreated = false

    // UserData
    var userDataLiveData: MutableLiveData<Resource<User>> = MutableLiveData()

    // ClientData
    var clientDataLiveData: MutableLiveData<Resource<ISpotClientDataResponse>> = MutableLiveData()

    // InitialData
    var initialDataLiveData: MutableLiveData<Resource<InitialDataResponse>> = MutableLiveData()
    /**
     * Becomes true on the first successful initialData response, and nothing here sets it back to
     * false.
     */
    private var isOk: Boolean = false
    /**
     * Replaced at the start of each initialData call, before the request runs, so it is kept even
     * when the request fails.
     */
    var notificationBundle: Bundle? = null
    var isReversed: Boolean = false

    // Isquad login
    var loginIsquadDataLiveData: MutableLiveData<Resource<IsquadLogin>> = MutableLiveData()

    // Checkbox
    var checkBoxIsOn = false

    fun competitions(seasonId: String, previous: String, modalityId: String? = null) {
        competitionsSeasonId = seasonId
        competitionsPrevious = previous
        competitionsModalityId = modalityId

        // Loading is set synchronously before the request starts. LiveData.setValue must run on
        // the main thread, so these methods and their callbacks must run there too.
        competitionsLiveData.value = Resource.loading()

        // Only seasonId reaches the request; previous and modalityId are just stored in the fields
        // above.
        RestRepository.getInstance().competitions(seasonId, object : RestApiCallback<List<Competition>> {
            override fun onSuccess(response: List<Competition>) {
                competitionsLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                // When localizedMessage is null or empty, the throwable's toString is used. For
                // example, an IOException with no message becomes "java.io.IOException", while one
                // with the message "timeout" gives just "timeout". Every onFailure in this class
                // builds its error this way.
                competitionsLiveData.value = Resource.error(AppException(if (throwable.localizedMessage.isNullOrEmpty()) "$throwable" else "${throwable.localizedMessage}"))
            }

        })
    }

    fun subscribeToEntity(id: String, subscribe: Boolean) {
        subscribing = subscribe

        subscribeToCompetitionLiveData.value = Resource.loading()

        // The entity type is always Competition; the subscribe flag alone decides whether this
        // subscribes or unsubscribes.
        RestRepository.getInstance().subscribeToEntity(subscribe, SubscribableEntity.Competition, id, object : RestApiCallback<SubscribeToEntityResponse> {
            override fun onSuccess(response: SubscribeToEntityResponse) {
                subscribeToCompetitionLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                subscribeToCompetitionLiveData.value = Resource.error(AppException(if (throwable.localizedMessage.isNullOrEmpty()) "$throwable" else "${throwable.localizedMessage}"))
            }

        })
    }

    fun userData(userId: Long) {
        userDataLiveData.value = Resource.loading()

        // If no Twitter session is active, casting null to the non-null TwitterSession throws. The
        // LiveData is then left at loading and the exception reaches the caller.
        val twitterSession = TwitterCore.getInstance().sessionManager.activeSession as TwitterSession
        val twitterApiClient = TwitterApiClient(twitterSession)

        twitterApiClient.show(userId, object: RestApiCallback<User> {

            override fun onSuccess(response: User) {
                userDataLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                userDataLiveData.value = Resource.error(AppException(if (throwable.localizedMessage.isNullOrEmpty()) "$throwable" else "${throwable.localizedMessage}"))
            }

        })
    }

    fun refreshClientData() {
        clientDataLiveData.value = Resource.loading()

        RestRepository.getInstance().clientData(object : RestApiCallback<ISpotClientDataResponse> {
            override fun onSuccess(response: ISpotClientDataResponse) {
                clientDataLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                clientDataLiveData.value = Resource.error(AppException(if (throwable.localizedMessage.isNullOrEmpty()) "$throwable" else "${throwable.localizedMessage}"))
            }
        })
    }

    fun initialData(bundle: Bundle) {
        notificationBundle = bundle

        initialDataLiveData.value = Resource.loading()

        RestRepository.getInstance().initialData(object : RestApiCallback<InitialDataResponse> {
            override fun onSuccess(response: InitialDataResponse) {
                isOk = true
                // The response itself is dropped and observers receive success with null data, so
                // whether loading succeeded must be read through initialDataOK().
                initialDataLiveData.value = Resource.success(null)
            }

            override fun onFailure(throwable: Throwable) {
                initialDataLiveData.value = Resource.error(AppException(if (throwable.localizedMessage.isNullOrEmpty()) "$throwable" else "${throwable.localizedMessage}"))
            }
        })
    }

    fun loginIsquad(usuario: String, password: String) {
        loginIsquadDataLiveData.value = Resource.loading()

        RestRepository.getInstance().loginIsquad(usuario, password, object : RestApiCallback<IsquadLogin> {

            override fun onSuccess(response: IsquadLogin) {
                loginIsquadDataLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                loginIsquadDataLiveData.value = Resource.error(AppException(if (throwable.localizedMessage.isNullOrEmpty()) "$throwable" else "${throwable.localizedMessage}"))
            }

        })
    }

    /**
     * Returns true once any initialData request has succeeded, even if a later one failed.
     */
    fun initialDataOK(): Boolean {
        return isOk
    }

}
