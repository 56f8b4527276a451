/*
 * Builds official record HTML from the repository's initial data and its cached match records,
 * returning an empty string if either is missing for the match.
 */
package com.velvenex.ecuador.modules.matchrecord

import androidx.lifecycle.ViewModel

import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.entities.MatchRecord
import com.velvenex.ecuador.helpers.rest.RestRepository

class OfficialMatchRecordViewModel : ViewModel() {

    fun official(match: Match): String {
        RestRepository.getInstance().initialDataResponse?.let { initialDataResponse ->
            matchRecord(match.identifier ?: "")?.let {
                return initialDataResponse.officialRecord(match, it)
            }
        }
        return ""
    }

    fun matchRecord(matchId : String): MatchRecord? {
        // A plain map lookup: a match with no cached record returns null.
        return RestRepository.getInstance().matchRecords[matchId]
    }
}
