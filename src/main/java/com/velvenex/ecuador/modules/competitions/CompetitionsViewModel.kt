/*
 * Fetches competition data for a group (general information, match results, previews, weather,
 * standings, knockout rounds, calendar, scorers, goalkeepers, cautions, sanctions and fair play)
 * and publishes each kind through its own MutableLiveData. Every fetch method first posts
 * Resource.loading(), then calls the RestRepository singleton, whose callback later posts
 * Resource.success with the response or Resource.error wrapping an AppException. Several fetch
 * methods take shouldClearPreviousData, which asks the repository to drop its stored copy before
 * requesting again. Paired accessors read the repository's cached maps directly, without touching
 * any LiveData or starting a request.
 */
package com.velvenex.ecuador.modules.competitions

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvenex.ecuador.entities.Admonition
import com.velvenex.ecuador.entities.CalendarItem
import com.velvenex.ecuador.entities.Classification
import com.velvenex.ecuador.entities.CompetitionInformationResponse
import com.velvenex.ecuador.entities.FairPlayTeam
import com.velvenex.ecuador.entities.Goalkeeper
import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.entities.MatchPreview
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.Ronda
import com.velvenex.ecuador.entities.Sanction
import com.velvenex.ecuador.entities.Scorer
import com.velvenex.ecuador.helpers.AppException
import com.velvenex.ecuador.helpers.rest.RestApiCallback
import com.velvenex.ecuador.helpers.rest.RestRepository

/**
 * Holds no cached data itself: besides the LiveData fields, every value comes from
 * RestRepository.getInstance(), so the accessor methods see whatever the repository has stored for
 * a key. Assigning LiveData.value must happen on the main thread, so these methods and the
 * repository callbacks are expected to run there.
 */
class CompetitionsViewModel : ViewModel() {

    /**
     * Observers see a loading state, then exactly one success or error per completed request.
     */
    val competitionInformationLiveData = MutableLiveData<Resource<CompetitionInformationResponse>>()
    /**
     * If this is called again before the first request finishes, both callbacks write to the same
     * LiveData, so whichever finishes last sets the final value.
     */
    fun competitionInformation(groupId: String) {
        // Loading is posted before the request so the UI can show progress even when the callback
        // arrives later.
        competitionInformationLiveData.value = Resource.loading()
        RestRepository.getInstance().competitionInformation(
            groupId = groupId,
            callback = object : RestApiCallback<CompetitionInformationResponse> {
                override fun onSuccess(response: CompetitionInformationResponse) {
                    competitionInformationLiveData.value = Resource.success(response)
                }

                override fun onFailure(throwable: Throwable) {
                    competitionInformationLiveData.value = Resource.error(
                        AppException(
                            // Fall back to toString() when there is no usable message
                            throwable.localizedMessage.let {
                                // For a thrown Exception() with no message, localizedMessage is
                                // null and toString() yields just the class name, so the error
                                // text is never null or blank.
                                if (it.isNullOrEmpty()) throwable.toString() else it
                            }
                        )
                    )
                }
            }
        )
    }

    val resultsLiveData = MutableLiveData<Resource<List<Match>>>()
    /**
     * The default of false keeps the repository's stored results for this groupId and matchDay.
     * Passing true clears them first.
     */
    fun results(groupId: String, matchDay: Int, shouldClearPreviousData: Boolean = false) {
        // Clearing runs before the request is issued, so the entry is already removed when the
        // repository's results method is called for the same key.
        if (shouldClearPreviousData) RestRepository.getInstance().clearResults(groupId, matchDay)
        resultsLiveData.value = Resource.loading()
        RestRepository.getInstance().results(
            groupId = groupId,
            matchDay = matchDay,
            callback = object : RestApiCallback<List<Match>> {
                override fun onSuccess(response: List<Match>) {
                    // The list is forwarded unchanged, so ordering and filtering are whatever the
                    // repository returns.
                    resultsLiveData.value = Resource.success(response)
                }

                override fun onFailure(throwable: Throwable) {
                    resultsLiveData.value = Resource.error(
                        AppException(
                            throwable.localizedMessage.let {
                                if (it.isNullOrEmpty()) throwable.toString() else it
                            }
                        )
                    )
                }
            }
        )
    }

    val previewLiveData = MutableLiveData<Resource<MatchPreview>>()
    /**
     * Unlike most other fetches, this one has no option to clear stored data. A preview is
     * identified by groupId, matchDay and matchId together.
     */
    fun preview(groupId: String, matchDay: Int, matchId: String) {
        previewLiveData.value = Resource.loading()
        RestRepository.getInstance().preview(
            groupId = groupId,
            matchDay = matchDay,
            matchId = matchId,
            callback = object : RestApiCallback<MatchPreview> {
                override fun onSuccess(response: MatchPreview) {
                    previewLiveData.value = Resource.success(response)
                }

                override fun onFailure(throwable: Throwable) {
                    previewLiveData.value = Resource.error(
                        AppException(
                            throwable.localizedMessage.let {
                                if (it.isNullOrEmpty()) throwable.toString() else it
                            }
                        )
                    )
                }
            }
        )
    }

    /**
     * The pair is passed through exactly as the repository produced it. This class does not
     * interpret either component.
     */
    val weatherLiveData = MutableLiveData<Resource<Pair<String, Int>>>()
    fun weather(
        aemetCode: String,
        match: Match,
        groupId: String,
        containsTime: Boolean,
        matchDay: Int
    ) {
        weatherLiveData.value = Resource.loading()
        // All five arguments go to the repository unchanged. The match object itself is handed
        // over, not just an identifier.
        RestRepository.getInstance().weather(
            aemetCode = aemetCode,
            match = match,
            groupId = groupId,
            containsTime = containsTime,
            matchDay = matchDay,
            callback = object : RestApiCallback<Pair<String, Int>> {
                override fun onSuccess(response: Pair<String, Int>) {
                    weatherLiveData.value = Resource.success(response)
                }

                override fun onFailure(throwable: Throwable) {
                    weatherLiveData.value = Resource.error(
                        AppException(
                            throwable.localizedMessage.let {
                                if (it.isNullOrEmpty()) throwable.toString() else it
                            }
                        )
                    )
                }
            }
        )
    }

    /**
     * Shared by the fetch below. The accessor beside it reads the cache directly and never updates
     * this LiveData.
     */
    val classificationLiveData = MutableLiveData<Resource<List<Classification>>>()
    /**
     * Looks up by groupId and then by matchDay. The ?. makes the result null when nothing is
     * stored for groupId. For the matchDay level, the result depends on the inner collection's
     * get.
     */
    fun classifications(groupId: String, matchDay: Int): List<Classification>? =
        RestRepository.getInstance().classifications[groupId]?.get(matchDay)

    /**
     * Follows the same clear, loading, request and callback order as results, keyed by groupId and
     * matchDay.
     */
    fun classification(groupId: String, matchDay: Int, shouldClearPreviousData: Boolean = false) {
        if (shouldClearPreviousData) RestRepository.getInstance()
            .clearClassifications(groupId, matchDay)
        classificationLiveData.value = Resource.loading()
        RestRepository.getInstance().classification(
            groupId = groupId,
            matchDay = matchDay,
            callback = object : RestApiCallback<List<Classification>> {
                override fun onSuccess(response: List<Classification>) {
                    // A success replaces any earlier value in the LiveData, including one left
                    // from a different groupId or matchDay.
                    classificationLiveData.value = Resource.success(response)
                }

                override fun onFailure(throwable: Throwable) {
                    classificationLiveData.value = Resource.error(
                        AppException(
                            throwable.localizedMessage.let {
                                if (it.isNullOrEmpty()) throwable.toString() else it
                            }
                        )
                    )
                }
            }
        )
    }

    /**
     * Knockout rounds are keyed by groupId only, so there is no matchDay parameter in this pair.
     */
    val cruceLiveData = MutableLiveData<Resource<List<Ronda>>>()
    /**
     * Returns the repository's stored entry for groupId, or null when there is none. It never
     * triggers a request.
     */
    fun crucess(groupId: String) = RestRepository.getInstance().cruces[groupId]

    /**
     * With shouldClearPreviousData true, the whole entry for groupId is removed, because this data
     * has no per-matchDay split.
     */
    fun cruces(groupId: String, shouldClearPreviousData: Boolean = false) {
        if (shouldClearPreviousData)
            RestRepository.getInstance().clearCruces(groupId)
        cruceLiveData.value = Resource.loading()
        RestRepository.getInstance().cruces(
            groupId = groupId,
            callback = object : RestApiCallback<List<Ronda>> {
                override fun onSuccess(response: List<Ronda>) {
                    cruceLiveData.value = Resource.success(response)
                }

                override fun onFailure(throwable: Throwable) {
                    cruceLiveData.value = Resource.error(
                        AppException(
                            throwable.localizedMessage.let {
                                if (it.isNullOrEmpty()) throwable.toString() else it
                            }
                        )
                    )
                }
            }
        )
    }

    /**
     * Each inner list is one group of CalendarItem, in the order the repository returns. No
     * grouping happens here.
     */
    val calendarLiveData = MutableLiveData<Resource<List<List<CalendarItem>>>>()
    /**
     * Reads the cached calendar for groupId directly. The result is null if nothing is stored for
     * that key.
     */
    fun calendars(groupId: String) = RestRepository.getInstance().calendars[groupId]

    fun calendar(groupId: String, shouldClearPreviousData: Boolean = false) {
        // Clearing only takes groupId, matching the single-level key of the calendars map.
        if (shouldClearPreviousData) RestRepository.getInstance().clearCalendars(groupId)
        calendarLiveData.value = Resource.loading()
        RestRepository.getInstance().calendar(
            groupId = groupId,
            callback = object : RestApiCallback<List<List<CalendarItem>>> {
                override fun onSuccess(response: List<List<CalendarItem>>) {
                    calendarLiveData.value = Resource.success(response)
                }

                override fun onFailure(throwable: Throwable) {
                    calendarLiveData.value = Resource.error(
                        AppException(
                            throwable.localizedMessage.let {
                                if (it.isNullOrEmpty()) throwable.toString() else it
                            }
                        )
                    )
                }
            }
        )
    }

    /**
     * Scorers are cached per groupId and matchDay, so each matchDay is a separate cache entry.
     */
    val scorersLiveData = MutableLiveData<Resource<List<Scorer>>>()
    /**
     * Reads the same two-level key as the fetch below. The result is null when groupId has no
     * entry.
     */
    fun scorerss(groupId: String, matchDay: Int): List<Scorer>? =
        RestRepository.getInstance().scorers[groupId]?.get(matchDay)

    fun scorers(groupId: String, matchDay: Int, shouldClearPreviousData: Boolean = false) {
        // When the flag is true, only the entry for this groupId and matchDay is cleared before
        // the request.
        if (shouldClearPreviousData) RestRepository.getInstance().clearScorers(groupId, matchDay)
        scorersLiveData.value = Resource.loading()
        RestRepository.getInstance().scorers(
            groupId = groupId,
            matchDay = matchDay,
            callback = object : RestApiCallback<List<Scorer>> {
                override fun onSuccess(response: List<Scorer>) {
                    // Stores the response list as received. Sorting into a ranking, if any, is not
                    // done here.
                    scorersLiveData.value = Resource.success(response)
                }

                override fun onFailure(throwable: Throwable) {
                    scorersLiveData.value = Resource.error(
                        AppException(
                            throwable.localizedMessage.let {
                                if (it.isNullOrEmpty()) throwable.toString() else it
                            }
                        )
                    )
                }
            }
        )
    }

    /**
     * Follows the same per-group, per-matchDay pattern as scorers.
     */
    val goalkeepersLiveData = MutableLiveData<Resource<List<Goalkeeper>>>()
    /**
     * Synchronous cache read with no side effects. It returns null if groupId is absent.
     */
    fun goalkeeperss(groupId: String, matchDay: Int): List<Goalkeeper>? =
        RestRepository.getInstance().goalkeepers[groupId]?.get(matchDay)

    fun goalkeepers(groupId: String, matchDay: Int, shouldClearPreviousData: Boolean = false) {
        // Clearing, then loading, then the request: the same order as the other matchDay-keyed
        // fetches.
        if (shouldClearPreviousData) RestRepository.getInstance().clearGoalkeepers(groupId, matchDay)
        goalkeepersLiveData.value = Resource.loading()
        RestRepository.getInstance().goalkeepers(
            groupId = groupId,
            matchDay = matchDay,
            callback = object : RestApiCallback<List<Goalkeeper>> {
                override fun onSuccess(response: List<Goalkeeper>) {
                    goalkeepersLiveData.value = Resource.success(response)
                }

                override fun onFailure(throwable: Throwable) {
                    goalkeepersLiveData.value = Resource.error(
                        AppException(
                            throwable.localizedMessage.let {
                                if (it.isNullOrEmpty()) throwable.toString() else it
                            }
                        )
                    )
                }
            }
        )
    }

    /**
     * Cautions are keyed like scorers and goalkeepers, by groupId and then matchDay.
     */
    val admonitionsLiveData = MutableLiveData<Resource<List<Admonition>>>()
    /**
     * Reads the cache directly for the given groupId and matchDay, with no LiveData update.
     */
    fun admonitionss(groupId: String, matchDay: Int): List<Admonition>? =
        RestRepository.getInstance().admonitions[groupId]?.get(matchDay)

    fun admonitions(groupId: String, matchDay: Int, shouldClearPreviousData: Boolean = false) {
        // The clear call is split across two lines but still runs before loading is posted.
        if (shouldClearPreviousData) RestRepository.getInstance()
            .clearAdmonitions(groupId, matchDay)
        admonitionsLiveData.value = Resource.loading()
        RestRepository.getInstance().admonitions(
            groupId = groupId,
            matchDay = matchDay,
            callback = object : RestApiCallback<List<Admonition>> {
                override fun onSuccess(response: List<Admonition>) {
                    admonitionsLiveData.value = Resource.success(response)
                }

                override fun onFailure(throwable: Throwable) {
                    admonitionsLiveData.value = Resource.error(
                        AppException(
                            throwable.localizedMessage.let {
                                if (it.isNullOrEmpty()) throwable.toString() else it
                            }
                        )
                    )
                }
            }
        )
    }

    /**
     * Sanctions are also cached by groupId and matchDay.
     */
    val sanctionsLiveData = MutableLiveData<Resource<List<Sanction>>>()
    /**
     * The result is null when no sanctions are stored for groupId. It never starts a request.
     */
    fun sanctionss(groupId: String, matchDay: Int): List<Sanction>? =
        RestRepository.getInstance().sanctions[groupId]?.get(matchDay)

    fun sanctions(groupId: String, matchDay: Int, shouldClearPreviousData: Boolean = false) {
        // Only this groupId and matchDay pair is cleared. Other matchDays for the same group keep
        // their stored lists.
        if (shouldClearPreviousData) RestRepository.getInstance().clearSanctions(groupId, matchDay)
        sanctionsLiveData.value = Resource.loading()
        RestRepository.getInstance().sanctions(
            groupId = groupId,
            matchDay = matchDay,
            callback = object : RestApiCallback<List<Sanction>> {
                override fun onSuccess(response: List<Sanction>) {
                    // A failure leaves no success value behind, since the error Resource replaces
                    // the loading value that was set before the request.
                    sanctionsLiveData.value = Resource.success(response)
                }

                override fun onFailure(throwable: Throwable) {
                    sanctionsLiveData.value = Resource.error(
                        AppException(
                            throwable.localizedMessage.let {
                                if (it.isNullOrEmpty()) throwable.toString() else it
                            }
                        )
                    )
                }
            }
        )
    }

    /**
     * Fair play data is keyed by groupId only, like the calendar and knockout rounds.
     */
    val fairPlayLiveData = MutableLiveData<Resource<List<FairPlayTeam>>>()
    /**
     * Returns the stored list for groupId, or null, without posting anything.
     */
    fun fairPlays(groupId: String) = RestRepository.getInstance().fairPlayTeams[groupId]

    /**
     * As in the other fetches, the LiveData holds only the latest outcome. A later call for a
     * different groupId overwrites the previous group's data.
     */
    fun fairPlay(groupId: String, shouldClearPreviousData: Boolean = false) {
        // Clearing drops the repository's entry for the whole group before the new request.
        if (shouldClearPreviousData) RestRepository.getInstance().clearFairPlay(groupId)
        fairPlayLiveData.value = Resource.loading()
        RestRepository.getInstance().fairPlay(
            groupId = groupId,
            callback = object : RestApiCallback<List<FairPlayTeam>> {
                override fun onSuccess(response: List<FairPlayTeam>) {
                    fairPlayLiveData.value = Resource.success(response)
                }

                override fun onFailure(throwable: Throwable) {
                    // The error message uses the same rule as every other fetch here:
                    // localizedMessage when it is non-empty, otherwise the throwable's toString().
                    fairPlayLiveData.value = Resource.error(
                        AppException(
                            throwable.localizedMessage.let {
                                if (it.isNullOrEmpty()) throwable.toString() else it
                            }
                        )
                    )
                }
            }
        )
    }

}
