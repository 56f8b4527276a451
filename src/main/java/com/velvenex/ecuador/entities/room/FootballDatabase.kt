/*
 * Declares the Room database over the five favourite tables and hands out one shared instance,
 * built lazily on first request and used through the DAO accessors.
 */
package com.velvenex.ecuador.entities.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [FavouriteTeam::class, FavouriteClub::class, FavouriteShortcut::class,
                      FavouriteCompetition::class, FavouritePlayer::class], version = 1)
abstract class FootballDatabase: RoomDatabase() {

    abstract fun teamDao(): FavouriteTeamDao

    abstract fun clubsDao(): FavouriteClubDao

    abstract fun shortcutsDao(): FavouriteShortcutDao

    abstract fun competitionsDao(): FavouriteCompetitionDao

    abstract fun playersDao(): FavouritePlayerDao

    companion object {

        @Volatile
        private var mInstance: FootballDatabase? = null

        fun getInstance(context: Context): FootballDatabase {

            // The volatile field makes this unlocked check see other threads' writes; the second
            // check inside the lock stops two threads that both saw null from each building a
            // database.
            if (mInstance == null) {

                synchronized(FootballDatabase::class) {

                    if (mInstance == null) mInstance = Room.databaseBuilder(context.applicationContext,
                            FootballDatabase::class.java, "football.db").build()
                }
            }

            return mInstance!!
        }

        fun destroyInstance() {
            // This only drops the reference, so the next getInstance call builds a new database
            // object.
            mInstance = null
        }
    }
}
