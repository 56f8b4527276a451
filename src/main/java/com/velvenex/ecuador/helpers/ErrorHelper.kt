/*
 * Turns error codes from data requests into user-facing message strings taken from the app's
 * resources. Each public function returns a fixed default message when the code is null. Otherwise
 * it passes the code to a getString helper under the name "err_" plus the code. Functions that
 * take an extra id argument route through errorCodeTranscription, which formats that id into the
 * message for a fixed set of codes. Functions without one use the plain lookup. Parameterless
 * messages are exposed as properties whose getters read the resource on every access.
 */
package com.velvenex.ecuador.helpers

import com.velvenex.ecuador.Application
import com.velvenex.ecuador.R

/**
 * Only holds a companion object, so every member is called on the class itself and reads
 * Application.instance for its resources.
 */
class ErrorHelper {

    companion object {

        // CODES
        private const val ERROR_COMPETITION_ID_NOT_VALID = "201"
        /**
         * These codes are only compared as strings against the incoming code; their resource names
         * are "err_" followed by the same value.
         */
        private const val ERROR_PHASE_ID_NOT_VALID = "202"
        private const val ERROR_GROUP_ID_NOT_VALID = "203"
        private const val ERROR_AMBIT_ID_NOT_VALID = "204"
        private const val ERROR_SEASON_ID_NOT_VALID = "205"
        private const val ERROR_MATCH_ID_NOT_VALID = "206"

        private const val NOT_KNOWN_SUBSCRIBE_ENTITY = "210"
        private const val ERROR_REGISTERING_ENTITY = "211"
        private const val ERROR_UNSUBSCRIBING_TO_ENTITY = "212"

        private const val ERROR_UPDATING_REGISTERED_USER = "213"
        private const val ERROR_REGISTERING_USER = "214"
        private const val ERROR_UNREGISTERING = "215"
        private const val ERROR_UNREGISTERING_TEAMS = "216"
        private const val ERROR_PLAYER_ID_NOT_VALID = "217"
        private const val ERROR_STADIUM_NOT_VALID = "16"

        private const val ERROR_TEAM_ID_NOT_VALID = "7"

        // For these codes the message is a format string that takes aux as its argument
        private fun errorCodeTranscription(code: String, aux: String?): String {
            // A code in this list selects a formatted message, and any other code gives the
            // resource text unchanged. For example, "206" with aux "55" formats the err_206 text
            // with "55", while "999" returns the err_999 text as is.
            return if (listOf(
                    ERROR_COMPETITION_ID_NOT_VALID,
                    ERROR_PHASE_ID_NOT_VALID,
                    ERROR_GROUP_ID_NOT_VALID,
                    ERROR_AMBIT_ID_NOT_VALID,
                    ERROR_SEASON_ID_NOT_VALID,
                    ERROR_MATCH_ID_NOT_VALID,
                    NOT_KNOWN_SUBSCRIBE_ENTITY,
                    ERROR_REGISTERING_ENTITY,
                    ERROR_UNSUBSCRIBING_TO_ENTITY,
                    ERROR_UPDATING_REGISTERED_USER,
                    ERROR_REGISTERING_USER,
                    ERROR_UNREGISTERING,
                    ERROR_UNREGISTERING_TEAMS,
                    ERROR_PLAYER_ID_NOT_VALID,
                    ERROR_STADIUM_NOT_VALID,
                    ERROR_TEAM_ID_NOT_VALID
            ).contains(code)) {
                // A null aux is replaced by an empty string, so a message for a listed code still
                // gets an argument when the caller passed no id.
                String.format(getString(Application.instance,"err_$code"), *arrayOf(aux ?: ""))
            } else {
                getString(Application.instance,"err_$code")
            }
        }

        // Initial Data
        fun initialDataError(errorCode: String?): String {
            // Unlike the id-taking functions, this one never formats, even for a code in the
            // formatted list.
            return if (errorCode != null) {
                getString(Application.instance,"err_$errorCode")
            } else Application.instance.getString(R.string.initial_data_error)
        }

        // Errors
        fun competitionsError(errorCode: String?, ambitId: String? = null): String {
            // The ambit id is only used when the code is in the formatted list; with a null code
            // the default competitions message is returned and the id is ignored.
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, ambitId)
            } else Application.instance.getString(R.string.competitions_error)
        }

        fun phasesError(errorCode: String?, competitionId: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, competitionId)
            } else Application.instance.getString(R.string.phases_error)
        }

        fun groupsError(errorCode: String?, cpId: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, cpId)
            } else Application.instance.getString(R.string.groups_error)
        }

        fun registerForPushError(errorCode: String?, tokens: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, tokens)
            } else Application.instance.getString(R.string.register_for_push_error)
        }

        fun unregisterForPushError(errorCode: String?, pId: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, pId)
            } else Application.instance.getString(R.string.unregister_for_push_error)
        }

        /**
         * The subscribing flag matters only when the code is null, where it picks between the
         * subscribe and unsubscribe defaults; with a code present both cases share the same
         * lookup.
         */
        fun subscribeToEntityError(errorCode: String?, subscribing: Boolean, aux: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, aux)
            } else Application.instance.getString(if (subscribing) R.string.subscribe_to_entity_error else R.string.unsubscribe_to_entity_error)
        }

        /**
         * A getter instead of a stored value, so the string is fetched again each time rather than
         * kept in the companion object.
         */
        val newsError: String
            get() {
                return Application.instance.getString(R.string.problem_loading_home_news)
            }

        /**
         * This function and the other single-argument search and list errors below map any code
         * directly to its err_ resource, with no argument formatting.
         */
        fun sponsorsError(errorCode: String?): String {
            return if (errorCode != null) {
                getString(Application.instance,"err_$errorCode")
            } else Application.instance.getString(R.string.sponsors_error)
        }

        fun clubsSearchError(errorCode: String?): String {
            return if (errorCode != null) {
                getString(Application.instance,"err_$errorCode")
            } else Application.instance.getString(R.string.clubs_search_error)
        }

        fun teamsSearchError(errorCode: String?): String {
            return if (errorCode != null) {
                getString(Application.instance,"err_$errorCode")
            } else Application.instance.getString(R.string.teams_search_error)
        }

        fun playersSearchError(errorCode: String?): String {
            return if (errorCode != null) {
                getString(Application.instance,"err_$errorCode")
            } else Application.instance.getString(R.string.players_search_error)
        }

        fun notificationsError(errorCode: String?): String {
            return if (errorCode != null) {
                getString(Application.instance,"err_$errorCode")
            } else Application.instance.getString(R.string.notifications_error)
        }

        /**
         * This property and the next four have no code path; each returns one fixed message read
         * fresh on each access.
         */
        val activateNotificationsError: String
            get() {
                return Application.instance.getString(R.string.notifications_needed_default_error)
            }

        val clubNotSubscribable: String
            get() {
                return Application.instance.getString(R.string.club_not_subscribable)
            }

        val teamNotSubscribable: String
            get() {
                return Application.instance.getString(R.string.team_not_subscribable)
            }

        val playerNotSubscribable: String
            get() {
                return Application.instance.getString(R.string.player_not_subscribable)
            }

        val newDetailsError: String
            get() {
                return Application.instance.getString(R.string.new_details_error)
            }

        /**
         * The group id is only used if the code is in the formatted list, such as
         * ERROR_GROUP_ID_NOT_VALID; with a null code the default competition message is returned.
         */
        fun competitionError(errorCode: String?, groupId: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, groupId)
            } else Application.instance.getString(R.string.competition_error)
        }

        val youtubeVideoDetailsError: String
            get() {
                return Application.instance.getString(R.string.youtube_video_details_error)
            }

        /**
         * Results, classifications, calendar, scorers, admonitions, committee and fair-play errors
         * all follow this pattern, differing only in the default message used when the code is
         * null.
         */
        fun resultsError(errorCode: String?, gId: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, gId)
            } else Application.instance.getString(R.string.results_error)
        }

        fun previewError(errorCode: String?, matchId: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, matchId)
            } else Application.instance.getString(R.string.preview_error)
        }

        fun classificationsError(errorCode: String?, gId: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, gId)
            } else Application.instance.getString(R.string.classifications_error)
        }

        fun calendarError(errorCode: String?, groupId: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, groupId)
            } else Application.instance.getString(R.string.calendar_error)
        }

        fun scorersError(errorCode: String?, groupId: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, groupId)
            } else Application.instance.getString(R.string.scorers_error)
        }

        /**
         * Takes no id, so a code here is never formatted, unlike the neighbouring group-based
         * statistics errors.
         */
        fun goalkeepersError(errorCode: String?): String {
            return if (errorCode != null) {
                getString(Application.instance,"err_$errorCode")
            } else Application.instance.getString(R.string.goalkeepers_error)
        }

        fun admonitionsError(errorCode: String?, groupId: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, groupId)
            } else Application.instance.getString(R.string.admonitions_error)
        }

        fun committeError(errorCode: String?, groupId: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, groupId)
            } else Application.instance.getString(R.string.committe_error)
        }

        fun fairPlayError(errorCode: String?, groupId: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, groupId)
            } else Application.instance.getString(R.string.fair_play_error)
        }

        /**
         * A stadium code such as ERROR_STADIUM_NOT_VALID has the stadium id formatted into its
         * message; with no id passed, an empty string is used.
         */
        fun stadiumError(errorCode: String?, stadiumId: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, stadiumId)
            } else Application.instance.getString(R.string.stadium_error)
        }

        fun playerError(errorCode: String?, playerId: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, playerId)
            } else Application.instance.getString(R.string.player_error)
        }

        /**
         * Shares the match id path with previewError: a listed code gets the id formatted in, and
         * a null code gives the match-record default.
         */
        fun matchRecordError(errorCode: String?, matchId: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, matchId)
            } else Application.instance.getString(R.string.match_record_error)
        }

        /**
         * ERROR_TEAM_ID_NOT_VALID is in the formatted list, so that code has the team id inserted;
         * other codes return their err_ text unchanged.
         */
        fun teamError(errorCode: String?, teamId: String? = null): String {
            return if (errorCode != null) {
                errorCodeTranscription(errorCode, teamId)
            } else Application.instance.getString(R.string.team_error)
        }

        /**
         * Single-argument lookup like the search errors: a non-null code maps to its err_ resource
         * without formatting.
         */
        fun wannaSeeError(errorCode: String?): String {
            return if (errorCode != null) {
                getString(Application.instance,"err_$errorCode")
            } else Application.instance.getString(R.string.wanna_see_error)
        }

        /**
         * The four iSpot properties take no error code and always return their default resource
         * text.
         */
        val iSpotClientDataError: String
            get() {
                return Application.instance.getString(R.string.ispot_client_data_default_error)
            }

        val iSpotAddUserError: String
            get() {
                return Application.instance.getString(R.string.ispot_add_user_default_error)
            }

        val iSpotNotificationsError: String
            get() {
                return Application.instance.getString(R.string.ispot_notifications_default_error)
            }

        /**
         * Like the other getter properties, this re-reads its resource on each access, so callers
         * get whatever text the resources currently supply.
         */
        val iSpotDirectAdsError: String
            get() {
                return Application.instance.getString(R.string.ispot_direct_ads_default_error)
            }
    }
}
