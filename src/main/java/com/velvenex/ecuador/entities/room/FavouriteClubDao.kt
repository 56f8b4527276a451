/*
 * Gives Room access to saved clubs: list them by name, check for one by counting its id, add one,
 * and remove one or all.
 */
package com.velvenex.ecuador.entities.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface FavouriteClubDao {

	@Query("select * from FavouriteClub order by name")
	fun all(): List<FavouriteClub>

	/**
	 * Because id is the primary key, this returns 0 or 1, so any nonzero result means the club is
	 * already saved.
	 */
	@Query("select count(*) from FavouriteClub where id = :clubId")
	fun count(clubId: Long): Int

	/**
	 * Room's default conflict strategy aborts on a duplicate id, so check count first.
	 */
	@Insert
	fun insert(club: FavouriteClub)

	@Delete
	fun delete(club: FavouriteClub)

	@Query("delete from FavouriteClub where id = :identifier")
	fun delete(identifier: Long)

	@Query("delete from FavouriteClub")
	fun deleteAll()

}
