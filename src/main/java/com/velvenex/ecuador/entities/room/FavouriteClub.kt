/*
 * Stores a favourite club as a Room row, built directly or from a search result.
 */
package com.velvenex.ecuador.entities.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.velvenex.ecuador.entities.SearchClub

@Entity
data class FavouriteClub(
	@PrimaryKey var id: Long?,
	var name: String,
	var image: String,
	var teamsCount: Int
) {
	/**
	 * A null identifier leaves the key null, a missing image becomes an empty string, and missing
	 * teams count as zero.
	 */
	constructor(searchClub: SearchClub) : this(
		searchClub.identifier?.toLong(), searchClub.name(),
		searchClub.image ?: "",
		searchClub.teams?.size ?: 0)
}
