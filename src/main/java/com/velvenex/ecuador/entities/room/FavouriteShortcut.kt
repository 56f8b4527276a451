/*
 * Stores a favourite group as a row of the shortcuts table, keyed by group id, with the group,
 * phase and competition names and the season id copied in when saved. competition() and
 * description() format a stored row through string resources, and competition() also fetches the
 * season name from RestRepository.
 */
package com.velvenex.ecuador.entities.room

import android.content.Context
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Competition
import com.velvenex.ecuador.entities.Group
import com.velvenex.ecuador.entities.Phase
import com.velvenex.ecuador.entities.Season
import com.velvenex.ecuador.helpers.rest.RestRepository

@Entity(tableName = "shortcuts")
data class FavouriteShortcut(
    @PrimaryKey(autoGenerate = true)
    var groupId: Long?,
    var groupName: String,
    var phaseId: String,
    var phaseName: String,
    var competitionId: String,
    var competitionName: String,
    var seasonId: String
) {

    constructor(season: Season, competition: Competition, phase: Phase, group: Group) :
            this(
                group.identifier.toLong(),
                group.name(),
                phase.identifier,
                phase.name(),
                competition.identifier,
                competition.name(),
                season.identifier
            )

    fun competition(context: Context): String {
        var competitionSeason = RestRepository.getInstance().seasonName(seasonId)

        // Shortens a season name such as "2019/2020" to "19'20"
        if (competitionSeason.length == 9) {
            // For "2019/2020", c1 is "19/2020", s1 is its first three characters "19/" and s2 is
            // everything from index 5, "20"; season names of any other length pass through
            // unchanged.
            val c1 = competitionSeason.substring(2)
            val s1 = c1.substring(range = 0..2)
            val s2 = c1.substring(5)
            competitionSeason = "$s1$s2".replace("/", "'")
        }

        val competitionFormat = context.resources.getString(R.string.favourite_shortcut_competition_name)

        return String.format(competitionFormat, competitionName, competitionSeason)
    }

    fun description(context: Context): String {
        val descriptionFormat = context.resources.getString(R.string.favourite_shortcut_name)

        return String.format(descriptionFormat, phaseName, groupName)
    }

}
