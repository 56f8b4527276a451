/*
 * Room data access for the shortcuts table: it reads all rows or one by group id, counts a group
 * id to test whether that group is saved, and inserts or deletes rows.
 */
package com.velvenex.ecuador.entities.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FavouriteShortcutDao {

    @Query("SELECT * FROM shortcuts")
    fun all(): List<FavouriteShortcut>

    @Query("SELECT * FROM shortcuts WHERE groupId = :groupId")
    fun shortcut(groupId: String?): FavouriteShortcut?

    @Query("SELECT count(*) FROM shortcuts WHERE groupId = :groupId")
    fun count(groupId: Long): Int

    /**
     * A row whose groupId already exists is overwritten rather than making the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(shortcut: FavouriteShortcut)

    @Delete
    fun delete(shortcut: FavouriteShortcut)

    @Query("DELETE FROM shortcuts WHERE groupId = :groupId")
    fun delete(groupId: Long)

    @Query("DELETE FROM shortcuts")
    fun deleteAll()
}
