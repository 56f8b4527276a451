/*
 * Stores a favourite team as a row of the teams table, flattening the team's competition, phase
 * and group lists into comma-joined strings so each list fits one text column. Both constructors
 * map a source team into that shape; the SearchTeam one turns a missing image or missing id list
 * into an empty string.
 */
package com.velvenex.ecuador.entities.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.velvenex.ecuador.entities.SearchTeam
import com.velvenex.ecuador.entities.Team

@Entity(tableName = "teams")
data class FavouriteTeam(
        @PrimaryKey(autoGenerate = true)
        var id: Long?,
        var name: String,
        var image: String,
        var competitionIds: String,
        var competitionNames: String,
        var phaseIds: String,
        var phaseNames: String,
        var groupIds: String,
        var groupNames: String
) {

    constructor(searchTeam: SearchTeam):
            this(
                    searchTeam.identifier?.toLong(),
                    searchTeam.name(),
                    searchTeam.image ?: "",
                    searchTeam.competitionIds?.joinToString(",") ?: "",
                    searchTeam.competitionNames().joinToString(","),
                    searchTeam.phaseIds?.joinToString(",") ?: "",
                    searchTeam.phaseNames().joinToString(","),
                    searchTeam.groupIds?.joinToString(",") ?: "",
                    searchTeam.groupNames().joinToString(",")
            )

    constructor(team: Team):
            this(
                    team.identifier?.toLong(),
                    team.teamName(),
                    team.image ?: "",
                    team.formattedCompetitionsIdList(),
                    team.formattedCompetitionsList(),
                    team.formattedPhasesIdList(),
                    team.formattedPhasesList(),
                    team.formattedGroupsIdList(),
                    team.formattedGroupsList()
            )
}
