/*
 * Gives Room access to saved players in the same way as for clubs: list them by name, count an id
 * to check for one, insert one, and delete one, by id, or all.
 */
package com.velvenex.ecuador.entities.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface FavouritePlayerDao {

	@Query("select * from FavouritePlayer order by name")
	fun all(): List<FavouritePlayer>

	@Query("select count(*) from FavouritePlayer where id = :identifier")
	fun count(identifier: Long): Int

	@Insert
	fun insert(player: FavouritePlayer)

	@Delete
	fun delete(player: FavouritePlayer)

	/**
	 * Removes a player by id alone, without first building a FavouritePlayer.
	 */
	@Query("delete from FavouritePlayer where id = :identifier")
	fun delete(identifier: Long)

	@Query("delete from FavouritePlayer")
	fun deleteAll()

}
