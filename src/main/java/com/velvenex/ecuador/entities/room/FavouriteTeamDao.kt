/*
 * Room data access for the teams table: it lists all rows, counts by id, inserts with replacement,
 * and deletes by entity, by id or all rows.
 */
package com.velvenex.ecuador.entities.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FavouriteTeamDao {

    @Query("SELECT * FROM teams")
    fun all(): List<FavouriteTeam>

    @Query("SELECT count(*) FROM teams WHERE id = :teamId")
    fun count(teamId: Long): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(team: FavouriteTeam)

    @Delete
    fun delete(team: FavouriteTeam)

    @Query("DELETE FROM teams WHERE id = :identifier")
    fun delete(identifier: Long)

    @Query("DELETE FROM teams")
    fun deleteAll()
}
