/*
 * Backs a favourites screen: it searches clubs, teams and players, subscribes to and unsubscribes
 * from clubs, teams, players and competitions, and loads competitions, phases and groups. Each
 * public method first stores its arguments in fields, then sets Resource.loading() on its own
 * LiveData, then replaces that with success or error. Network work goes through the RestRepository
 * singleton with an anonymous RestApiCallback, while phases and groups are answered in the same
 * call. Every network failure is turned into an AppException carrying the throwable's localized
 * message, or its toString() when that message is null or empty.
 */
package com.velvenex.ecuador.modules.favourites

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvenex.ecuador.entities.Competition
import com.velvenex.ecuador.entities.Group
import com.velvenex.ecuador.entities.Phase
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.SearchClub
import com.velvenex.ecuador.entities.SearchPlayer
import com.velvenex.ecuador.entities.SearchTeam
import com.velvenex.ecuador.entities.SubscribableEntity
import com.velvenex.ecuador.entities.SubscribeToEntityResponse
import com.velvenex.ecuador.helpers.AppException
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.rest.RestApiCallback
import com.velvenex.ecuador.helpers.rest.RestRepository

/**
 * Values are set with the value setter rather than postValue, so every method here and every
 * callback the repository invokes must run on the main thread.
 */
class FavouritesViewModel : ViewModel() {

    /**
     * Null until the first searchClubs call, so retryClubSearch does nothing before then; the same
     * holds for the team and player fields below.
     */
    private var lastSearchedClub: String? = null
    private var lastSearchedTeam: String? = null
    private var lastSearchPlayer: String? = null

    /**
     * Assigned at the start of subscribeToClub, before the identifier check, so it records the
     * club even when no request is sent. Reading it before any subscribeToClub call throws
     * UninitializedPropertyAccessException, as do the other lateinit fields before their own
     * setter method runs.
     */
    lateinit var clubToSubscribe: SearchClub
    lateinit var teamToSubscribe: SearchTeam
    lateinit var playerToSubscribe: SearchPlayer
    lateinit var competitionToSubscribe: String

    /**
     * Stays 0 until unsubscribeToClub runs, so a reader cannot tell "never called" from an
     * identifier of 0.
     */
    var clubToUnsubscribeId: Long = 0
    var teamToUnsubscribeId: Long = 0
    var playerToUnsubscribeId: Long = 0
    var competitionToUnsubscribeId: Long = 0

    /**
     * Holds the arguments of the most recent competitions call and is overwritten by each new
     * call, like the phases and groups fields below.
     */
    lateinit var competitionsSeasonId: String

    lateinit var competitionsPrevious: String

    /**
     * Nullable because competitions takes it with a default of null.
     */
    var competitionsModalityId: String? = null

    lateinit var phasesSeasonId: String

    lateinit var phasesCompetitionId: String

    lateinit var phasesPrevious: String

    lateinit var groupsSeasonId: String

    lateinit var groupsCompetitionId: String

    lateinit var groupsPhaseId: String

    lateinit var groupsPrevious: String

    /**
     * Each holder goes through loading and then exactly one of success or error per request.
     * Observers see the latest state only, so rapid repeated calls may hide intermediate states.
     */
    val searchClubsLiveData = MutableLiveData<Resource<List<SearchClub>>>()

    val searchTeamsLiveData = MutableLiveData<Resource<List<SearchTeam>>>()

    val searchPlayersLiveData = MutableLiveData<Resource<List<SearchPlayer>>>()

    /**
     * Subscribe and unsubscribe each have their own holder per entity kind, so a pending
     * unsubscribe never overwrites the result of a subscribe.
     */
    val subscribeToClubLiveData = MutableLiveData<Resource<SubscribeToEntityResponse>>()

    val subscribeToTeamLiveData = MutableLiveData<Resource<SubscribeToEntityResponse>>()

    val subscribeToPlayerLiveData = MutableLiveData<Resource<SubscribeToEntityResponse>>()

    val subscribeToCompetitionLiveData = MutableLiveData<Resource<SubscribeToEntityResponse>>()

    val unsubscribeToClubLiveData = MutableLiveData<Resource<SubscribeToEntityResponse>>()

    val unsubscribeToTeamLiveData = MutableLiveData<Resource<SubscribeToEntityResponse>>()

    val unsubscribeToPlayerLiveData = MutableLiveData<Resource<SubscribeToEntityResponse>>()

    val unsubscribeToCompetitionLiveData = MutableLiveData<Resource<SubscribeToEntityResponse>>()

    val competitionsLiveData = MutableLiveData<Resource<List<Competition>>>()

    val phasesLiveData = MutableLiveData<Resource<List<Phase>>>()

    val groupsLiveData = MutableLiveData<Resource<List<Group>>>()

    /**
     * Responses are not matched to the text that requested them; with overlapping searches,
     * whichever callback arrives last sets the final value, even if it answers an older text.
     */
    fun searchClubs(textToFind: String) {
        // Saved before the request so that a retry after a failure repeats the exact same text.
        lastSearchedClub = textToFind

        searchClubsLiveData.value = Resource.loading()

        RestRepository.getInstance().searchClubs(textToFind, object: RestApiCallback<List<SearchClub>>{
            override fun onSuccess(response: List<SearchClub>) {
                searchClubsLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                // Chooses the message with takeIf: a SocketTimeoutException with a null or ""
                // message yields its toString(), i.e. its class name, while one whose message is
                // "timeout" yields "timeout".
                searchClubsLiveData.value = Resource.error(AppException(throwable.localizedMessage?.takeIf { it.isNotEmpty() } ?: throwable.toString()))
            }

        })
    }

    /**
     * Goes back through searchClubs, so it resets the holder to loading and sends a new request
     * rather than replaying the old result.
     */
    fun retryClubSearch() {
        lastSearchedClub?.let { searchClubs(it) }
    }

    /**
     * Same flow as searchClubs, writing lastSearchedTeam and searchTeamsLiveData.
     */
    fun searchTeams(textToFind: String) {
        lastSearchedTeam = textToFind

        searchTeamsLiveData.value = Resource.loading()

        RestRepository.getInstance().searchTeams(textToFind, object: RestApiCallback<List<SearchTeam>>{
            override fun onSuccess(response: List<SearchTeam>) {
                searchTeamsLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                searchTeamsLiveData.value = Resource.error(AppException(throwable.localizedMessage?.takeIf { it.isNotEmpty() } ?: throwable.toString()))
            }

        })
    }

    fun retryTeamSearch() {
        lastSearchedTeam?.let { searchTeams(it) }
    }

    /**
     * Same flow as searchClubs; the retry field here is named lastSearchPlayer.
     */
    fun searchPlayers(textToFind: String) {
        lastSearchPlayer = textToFind

        searchPlayersLiveData.value = Resource.loading()

        RestRepository.getInstance().searchPlayers(textToFind, object: RestApiCallback<List<SearchPlayer>>{
            override fun onSuccess(response: List<SearchPlayer>) {
                searchPlayersLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                searchPlayersLiveData.value = Resource.error(AppException(throwable.localizedMessage?.takeIf { it.isNotEmpty() } ?: throwable.toString()))
            }

        })
    }

    fun retryPlayersSearch() {
        lastSearchPlayer?.let { searchPlayers(it) }
    }

    /**
     * Sends a request only when the club has an identifier; without one, the holder goes straight
     * to an error without a loading step and no network call is made.
     */
    fun subscribeToClub(club: SearchClub) {
        clubToSubscribe = club

        club.identifier?.let { clubIdentifier ->
            subscribeToClubLiveData.value = Resource.loading()

            // The first argument true asks the repository to subscribe; every unsubscribe method
            // calls this same repository method with false.
            RestRepository.getInstance().subscribeToEntity(true, SubscribableEntity.Club, clubIdentifier, object: RestApiCallback<SubscribeToEntityResponse>{
                override fun onSuccess(response: SubscribeToEntityResponse) {
                    subscribeToClubLiveData.value = Resource.success(response)
                }

                override fun onFailure(throwable: Throwable) {
                    subscribeToClubLiveData.value = Resource.error(AppException(throwable.localizedMessage?.takeIf { it.isNotEmpty() } ?: throwable.toString()))
                }

            })
        } ?: run {
            // Reached only when club.identifier is null, because the let block returns the result
            // of the repository call; the message comes from ErrorHelper.clubNotSubscribable.
            subscribeToClubLiveData.value = Resource.error(AppException(ErrorHelper.clubNotSubscribable))
        }
    }

    /**
     * Same check and flow as subscribeToClub, using SubscribableEntity.Team and
     * ErrorHelper.teamNotSubscribable.
     */
    fun subscribeToTeam(team: SearchTeam) {
        teamToSubscribe = team

        team.identifier?.let { teamIdentifier ->
            subscribeToTeamLiveData.value = Resource.loading()

            RestRepository.getInstance().subscribeToEntity(true, SubscribableEntity.Team, teamIdentifier, object: RestApiCallback<SubscribeToEntityResponse>{
                override fun onSuccess(response: SubscribeToEntityResponse) {
                    subscribeToTeamLiveData.value = Resource.success(response)
                }

                override fun onFailure(throwable: Throwable) {
                    subscribeToTeamLiveData.value = Resource.error(AppException(throwable.localizedMessage?.takeIf { it.isNotEmpty() } ?: throwable.toString()))
                }

            })
        } ?: run {
            subscribeToTeamLiveData.value = Resource.error(AppException(ErrorHelper.teamNotSubscribable))
        }
    }

    /**
     * Same check and flow as subscribeToClub, using SubscribableEntity.Player and
     * ErrorHelper.playerNotSubscribable.
     */
    fun subscribeToPlayer(player: SearchPlayer) {
        playerToSubscribe = player

        player.identifier?.let { playerIdentifier ->
            subscribeToPlayerLiveData.value = Resource.loading()

            RestRepository.getInstance().subscribeToEntity(true, SubscribableEntity.Player, playerIdentifier, object: RestApiCallback<SubscribeToEntityResponse>{
                override fun onSuccess(response: SubscribeToEntityResponse) {
                    subscribeToPlayerLiveData.value = Resource.success(response)
                }

                override fun onFailure(throwable: Throwable) {
                    subscribeToPlayerLiveData.value = Resource.error(AppException(throwable.localizedMessage?.takeIf { it.isNotEmpty() } ?: throwable.toString()))
                }

            })
        } ?: run {
            subscribeToPlayerLiveData.value = Resource.error(AppException(ErrorHelper.playerNotSubscribable))
        }
    }

    /**
     * Unlike the club, team and player methods, this takes a non-null id string, so there is no
     * not-subscribable branch and loading is always set.
     */
    fun subscribeToCompetition(id: String) {
        competitionToSubscribe = id

        subscribeToCompetitionLiveData.value = Resource.loading()

        RestRepository.getInstance().subscribeToEntity(true, SubscribableEntity.Competition, id, object: RestApiCallback<SubscribeToEntityResponse>{
            override fun onSuccess(response: SubscribeToEntityResponse) {
                subscribeToCompetitionLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                subscribeToCompetitionLiveData.value = Resource.error(AppException(throwable.localizedMessage?.takeIf { it.isNotEmpty() } ?: throwable.toString()))
            }

        })
    }

    /**
     * The Long is passed on as its decimal text, so an identifier of 42 is sent as "42".
     */
    fun unsubscribeToClub(identifier: Long) {
        clubToUnsubscribeId = identifier

        unsubscribeToClubLiveData.value = Resource.loading()

        // Identical to the subscribe call apart from false; the response type is still
        // SubscribeToEntityResponse.
        RestRepository.getInstance().subscribeToEntity(false, SubscribableEntity.Club, identifier.toString(), object: RestApiCallback<SubscribeToEntityResponse>{
            override fun onSuccess(response: SubscribeToEntityResponse) {
                unsubscribeToClubLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                unsubscribeToClubLiveData.value = Resource.error(AppException(throwable.localizedMessage?.takeIf { it.isNotEmpty() } ?: throwable.toString()))
            }

        })
    }

    /**
     * Same flow as unsubscribeToClub, recording teamToUnsubscribeId and using
     * SubscribableEntity.Team.
     */
    fun unsubscribeToTeam(identifier: Long) {
        teamToUnsubscribeId = identifier

        unsubscribeToTeamLiveData.value = Resource.loading()

        RestRepository.getInstance().subscribeToEntity(false, SubscribableEntity.Team, identifier.toString(), object: RestApiCallback<SubscribeToEntityResponse>{
            override fun onSuccess(response: SubscribeToEntityResponse) {
                unsubscribeToTeamLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                unsubscribeToTeamLiveData.value = Resource.error(AppException(throwable.localizedMessage?.takeIf { it.isNotEmpty() } ?: throwable.toString()))
            }

        })
    }

    /**
     * Same flow as unsubscribeToClub, recording playerToUnsubscribeId and using
     * SubscribableEntity.Player.
     */
    fun unsubscribeToPlayer(identifier: Long) {
        playerToUnsubscribeId = identifier

        unsubscribeToPlayerLiveData.value = Resource.loading()

        RestRepository.getInstance().subscribeToEntity(false, SubscribableEntity.Player, identifier.toString(), object: RestApiCallback<SubscribeToEntityResponse>{
            override fun onSuccess(response: SubscribeToEntityResponse) {
                unsubscribeToPlayerLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                unsubscribeToPlayerLiveData.value = Resource.error(AppException(throwable.localizedMessage?.takeIf { it.isNotEmpty() } ?: throwable.toString()))
            }

        })
    }

    /**
     * Same flow as unsubscribeToClub, recording competitionToUnsubscribeId and using
     * SubscribableEntity.Competition.
     */
    fun unsubscribeToCompetition(identifier: Long) {
        competitionToUnsubscribeId = identifier

        unsubscribeToCompetitionLiveData.value = Resource.loading()

        RestRepository.getInstance().subscribeToEntity(false, SubscribableEntity.Competition, identifier.toString(), object: RestApiCallback<SubscribeToEntityResponse>{
            override fun onSuccess(response: SubscribeToEntityResponse) {
                unsubscribeToCompetitionLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                unsubscribeToCompetitionLiveData.value = Resource.error(AppException(throwable.localizedMessage?.takeIf { it.isNotEmpty() } ?: throwable.toString()))
            }

        })
    }

    /**
     * All three arguments are stored, but only seasonId is passed to the repository request.
     */
    fun competitions(seasonId: String, previous: String, modalityId: String? = null) {
        competitionsSeasonId = seasonId
        competitionsPrevious = previous
        competitionsModalityId = modalityId

        competitionsLiveData.value = Resource.loading()

        RestRepository.getInstance().competitions(seasonId, object: RestApiCallback<List<Competition>>{
            override fun onSuccess(response: List<Competition>) {
                competitionsLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                competitionsLiveData.value = Resource.error(AppException(throwable.localizedMessage?.takeIf { it.isNotEmpty() } ?: throwable.toString()))
            }

        })
    }

    // The phases come from the competitions the repository already holds.
    fun phases(seasonId: String, competitionId: String, previous: String) {
        phasesSeasonId = seasonId
        phasesCompetitionId = competitionId
        phasesPrevious = previous

        // Set and then replaced within this same call, because the repository answer below is
        // returned directly rather than through a callback.
        phasesLiveData.value = Resource.loading()

        // A null answer from the repository becomes an error built by ErrorHelper.phasesError with
        // null and the competition id; any non-null list, even an empty one, counts as success.
        phasesLiveData.value = RestRepository.getInstance().phases(seasonId, competitionId)?.let { Resource.success(it) }
            ?: Resource.error(AppException(ErrorHelper.phasesError(null, competitionId)))
    }

    // The groups come from the competitions the repository already holds.
    fun groups(seasonId: String, competitionId: String, phaseId: String, previous: String) {
        groupsSeasonId = seasonId
        groupsCompetitionId = competitionId
        groupsPhaseId = phaseId
        groupsPrevious = previous

        // As in phases, this loading state is replaced before the method returns.
        groupsLiveData.value = Resource.loading()

        // A null answer becomes an error from ErrorHelper.groupsError, which is given the phase id
        // rather than the competition id; an empty list still counts as success.
        groupsLiveData.value = RestRepository.getInstance().groups(seasonId, competitionId, phaseId)?.let { Resource.success(it) }
            ?: Resource.error(AppException(ErrorHelper.groupsError(null, phaseId)))
    }
}
