/*
 * Stores a favourite player as a Room row, built either from a search result or from full player
 * details.
 */
package com.velvenex.ecuador.entities.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.velvenex.ecuador.entities.PlayerDetails
import com.velvenex.ecuador.entities.SearchPlayer

@Entity
data class FavouritePlayer(
	@PrimaryKey var id: Long?,
	var name: String,
	var playerClass: String,
	var image: String,
	var nickName: String
) {
	/**
	 * A null identifier leaves the key null, and a missing image becomes an empty string.
	 */
	constructor(searchPlayer: SearchPlayer) : this(
		searchPlayer.identifier?.toLong(), searchPlayer.name(),
		searchPlayer.playerClass(),
		searchPlayer.image ?: "",
		searchPlayer.nickName()
	)
	/**
	 * Here the identifier is converted without a null check, and a null nickName becomes an empty
	 * string.
	 */
	constructor(playerDetails: PlayerDetails) : this(
		playerDetails.identifier.toLong(), playerDetails.name(),
		playerDetails.playerClass(),
		playerDetails.image ?: "",
		playerDetails.nickName ?: ""
	)
}
