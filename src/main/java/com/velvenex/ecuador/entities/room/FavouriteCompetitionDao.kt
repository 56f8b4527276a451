/*
 * Gives Room access to saved competition groups, keyed by groupId; unlike the club and player
 * lists, all() applies no ordering.
 */
package com.velvenex.ecuador.entities.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface FavouriteCompetitionDao {

	@Query("select * from FavouriteCompetition")
	fun all(): List<FavouriteCompetition>

	/**
	 * groupId is the primary key, so this presence check returns 0 or 1.
	 */
	@Query("select count(*) from FavouriteCompetition where groupId = :groupId")
	fun count(groupId: Long): Int

	@Insert
	fun insert(competition: FavouriteCompetition)

	@Delete
	fun delete(competition: FavouriteCompetition)

	@Query("delete from FavouriteCompetition where groupId = :groupId")
	fun delete(groupId: Long)

	@Query("delete from FavouriteCompetition")
	fun deleteAll()

}
