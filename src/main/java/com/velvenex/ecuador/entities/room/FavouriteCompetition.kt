/*
 * Stores a favourite competition group as a Room row keyed by group id. It copies ids and display
 * names from the group, phase, competition and season it is built from. description formats a
 * localized label from the phase and group names. competition formats one from the competition
 * name and a season name that RestRepository looks up from seasonId.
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

@Entity
data class FavouriteCompetition(
	@PrimaryKey var groupId: Long?,
	var groupName: String,
	var phaseId: String,
	var phaseName: String,
	var competitionId: String,
	var competitionName: String,
	var seasonId: String
) {
	constructor(group: Group, phase: Phase, competition: Competition, season: Season) : this(
		group.identifier.toLong(), group.name(),
		phase.identifier, phase.name(),
		competition.identifier, competition.name(),
		season.identifier
	)

	fun description(context: Context): String {
		// The format string receives the phase name first and the group name second.
		return String.format(
			context.resources.getString(R.string.favourite_shortcut_name),
			phaseName, groupName)
	}

	fun competition(context: Context): String {
		// The season name is looked up by id each time this is called and is not stored in the
		// row.
		var season = RestRepository.getInstance().seasonName(seasonId)
		// Shortens a nine-character season name to its two-digit years joined by an apostrophe
		if (season.length == 9) {
			// For "2019/2020", substring(2) gives "19/2020", and the parts "19/" and "20" join to
			// "19/20", which the replace turns into "19'20".
			season = season.substring(2).let {
				it.substring(0..2) + it.substring(5)
			}.replace("/", "\'")
		}
		return String.format(context.resources.getString(R.string.favourite_shortcut_competition_name),
			competitionName, season)
	}

}
