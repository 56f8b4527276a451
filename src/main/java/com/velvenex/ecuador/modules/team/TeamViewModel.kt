/*
 * Loads a team, subscribes the user to it or unsubscribes them, and fetches a match preview and
 * weather, each through the RestRepository singleton. Every method first sets its own LiveData to
 * loading, and its callback then replaces that with success or with an error wrapping an
 * AppException. The five streams are independent, so a new call of one kind overwrites any pending
 * state of that kind. Values are set with the value setter, not postValue, so the repository
 * callbacks must arrive on the main thread.
 */
package com.velvenex.ecuador.modules.team

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.entities.MatchPreview
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.SubscribableEntity
import com.velvenex.ecuador.entities.SubscribeToEntityResponse
import com.velvenex.ecuador.entities.Team
import com.velvenex.ecuador.helpers.AppException
import com.velvenex.ecuador.helpers.rest.RestApiCallback
import com.velvenex.ecuador.helpers.rest.RestRepository

class TeamViewModel : ViewModel() {
    var teamLiveData: MutableLiveData<Resource<Team>> = MutableLiveData()
    var subscribeToTeamLiveData: MutableLiveData<Resource<SubscribeToEntityResponse>> = MutableLiveData()
    /**
     * Set at the start of subscribeToTeam, before the request is sent. Reading it before any
     * subscribe call throws UninitializedPropertyAccessException. When requests overlap, it holds
     * the team of the latest request, which may not be the team whose answer is being observed.
     */
    lateinit var teamToSubscribe: Team
    var unsubscribeToTeamLiveData: MutableLiveData<Resource<SubscribeToEntityResponse>> = MutableLiveData()
    /**
     * Recorded by unsubscribeToTeam before its request, with the same rules as teamToSubscribe. It
     * stays uninitialized until the first unsubscribe call.
     */
    lateinit var teamToUnsubscribeId: String
    val previewLiveData: MutableLiveData<Resource<MatchPreview>> = MutableLiveData()
    val weatherLiveData: MutableLiveData<Resource<Pair<String, Int>>> = MutableLiveData()

    fun team(teamId: String, seasonId: String? = null, groupId: String? = null) {
        teamLiveData.value = Resource.loading()
        // groupId is passed before seasonId, the reverse of this method's own parameter order.
        RestRepository.getInstance().team(teamId, groupId, seasonId, object : RestApiCallback<Team> {
            override fun onSuccess(response: Team) {
                teamLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                // Prefers the localized message. When that is null or empty, the throwable's
                // toString is used: an IOException with no message becomes "java.io.IOException".
                // The same fallback repeats in every failure callback in this class.
                teamLiveData.value = Resource.error(AppException(if (throwable.localizedMessage.isNullOrEmpty()) "$throwable" else throwable.localizedMessage))
            }
        })
    }

    fun subscribeToTeam(team: Team) {
        this.teamToSubscribe = team
        subscribeToTeamLiveData.value = Resource.loading()
        // Subscribe and unsubscribe share one repository call, told apart by the leading true or
        // false. A team whose identifier is null is sent with an empty one instead.
        RestRepository.getInstance().subscribeToEntity(true, SubscribableEntity.Team, team.identifier
                ?: "", object : RestApiCallback<SubscribeToEntityResponse> {
            override fun onSuccess(response: SubscribeToEntityResponse) {
                subscribeToTeamLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                subscribeToTeamLiveData.value = Resource.error(AppException(if (throwable.localizedMessage.isNullOrEmpty()) "$throwable" else throwable.localizedMessage))
            }
        })
    }

    fun unsubscribeToTeam(identifier: String) {
        this.teamToUnsubscribeId = identifier
        unsubscribeToTeamLiveData.value = Resource.loading()
        // false makes this the unsubscribe request. Unlike subscribeToTeam, it takes the
        // identifier directly, so no Team object is needed.
        RestRepository.getInstance().subscribeToEntity(false, SubscribableEntity.Team, identifier, object : RestApiCallback<SubscribeToEntityResponse> {
            override fun onSuccess(response: SubscribeToEntityResponse) {
                unsubscribeToTeamLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                unsubscribeToTeamLiveData.value = Resource.error(AppException(if (throwable.localizedMessage.isNullOrEmpty()) "$throwable" else throwable.localizedMessage))
            }
        })
    }

    fun preview(groupId: String, matchDay: Int, matchId: String) {
        previewLiveData.value = Resource.loading()
        RestRepository.getInstance().preview(groupId, matchDay, matchId, object : RestApiCallback<MatchPreview> {
            override fun onSuccess(response: MatchPreview) {
                previewLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                previewLiveData.value = Resource.error(AppException(if (throwable.localizedMessage.isNullOrEmpty()) "$throwable" else throwable.localizedMessage))
            }
        })
    }

    /**
     * Every argument goes to the repository unchanged, and the Pair it answers with is published
     * as is.
     */
    fun weather(aemetCode: String, match: Match, groupId: String, containsTime: Boolean, matchDay: Int) {
        weatherLiveData.value = Resource.loading()
        RestRepository.getInstance().weather(aemetCode, match, groupId, containsTime, matchDay, object : RestApiCallback<Pair<String, Int>> {
            override fun onSuccess(response: Pair<String, Int>) {
                weatherLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                weatherLiveData.value = Resource.error(AppException(if (throwable.localizedMessage.isNullOrEmpty()) "$throwable" else throwable.localizedMessage))
            }
        })
    }
}
