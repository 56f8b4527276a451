/*
 * Backs the player screen with three REST calls: loading player details, subscribing to the player
 * and unsubscribing from the player. Each call has its own LiveData. It is set to loading first,
 * then to success with the response, or to an error carrying the failure's message. Subscribe and
 * unsubscribe also record which player they acted on.
 */
package com.velvenex.ecuador.modules.player

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvenex.ecuador.entities.PlayerDetails
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.SubscribableEntity
import com.velvenex.ecuador.entities.SubscribeToEntityResponse
import com.velvenex.ecuador.helpers.AppException
import com.velvenex.ecuador.helpers.rest.RestApiCallback
import com.velvenex.ecuador.helpers.rest.RestRepository

class PlayerViewModel : ViewModel() {

    var playerLiveData = MutableLiveData<Resource<PlayerDetails>>()
    var subscribeToPlayerLiveData = MutableLiveData<Resource<SubscribeToEntityResponse>>()
    var unsubscribeToPlayerLiveData = MutableLiveData<Resource<SubscribeToEntityResponse>>()

    /**
     * Set only by subscribeToPlayer, so reading it before the first subscribe throws
     * UninitializedPropertyAccessException.
     */
    lateinit var playerToSubscribe: PlayerDetails

    /**
     * Stays 0 until unsubscribeToPlayer is first called.
     */
    var playerToUnsubscribeId: Long = 0

    /**
     * seasonId defaults to null and is passed to the repository unchanged.
     */
    fun player(playerId: String, seasonId: String? = null) {

        // Loading is published before the request starts, so observers see it before any result.
        playerLiveData.value = Resource.loading()

        RestRepository.getInstance().player(playerId, seasonId, object : RestApiCallback<PlayerDetails> {
            override fun onSuccess(response: PlayerDetails) {
                playerLiveData.value = Resource.success(response)
            }

            // Uses the localized message when it is present; when it is null or empty, toString is
            // used, which gives at least the exception class name.
            override fun onFailure(throwable: Throwable) {
                playerLiveData.value = Resource.error(
                        AppException(if (throwable.localizedMessage.isNullOrEmpty())
                            throwable.toString() else throwable.localizedMessage)
                )
            }

        })

    }

    fun subscribeToPlayer(player: PlayerDetails) {

        // Recorded before the request, so it stays set even when the call fails.
        this.playerToSubscribe = player

        subscribeToPlayerLiveData.value = Resource.loading()

        // true selects subscribing. The unsubscribe call below uses the same endpoint with false.
        RestRepository.getInstance().subscribeToEntity(true, SubscribableEntity.Player, player.identifier, object : RestApiCallback<SubscribeToEntityResponse> {
            override fun onSuccess(response: SubscribeToEntityResponse) {
                subscribeToPlayerLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                subscribeToPlayerLiveData.value = Resource.error(
                        AppException(if (throwable.localizedMessage.isNullOrEmpty())
                            throwable.toString() else throwable.localizedMessage)
                )
            }

        })


    }

    fun unsubscribeToPlayer(identifier: Long) {

        this.playerToUnsubscribeId = identifier

        unsubscribeToPlayerLiveData.value = Resource.loading()

        // The Long id is turned into the String the repository takes, for example 42 becomes "42".
        RestRepository.getInstance().subscribeToEntity(false, SubscribableEntity.Player, identifier.toString(), object : RestApiCallback<SubscribeToEntityResponse> {
            override fun onSuccess(response: SubscribeToEntityResponse) {
                unsubscribeToPlayerLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                unsubscribeToPlayerLiveData.value = Resource.error(
                        AppException(if (throwable.localizedMessage.isNullOrEmpty())
                            throwable.toString() else throwable.localizedMessage)
                )
            }

        })

    }

}
