/*
 * Declares the two callbacks a favourites list uses to open or delete one saved entry. Every
 * parameter defaults to null, so a caller passes by name only the entries it has, for example club
 * = x.
 */
package com.velvenex.ecuador.modules.favourites

import android.widget.ImageView
import android.widget.TextView
import com.velvenex.ecuador.entities.room.FavouriteClub
import com.velvenex.ecuador.entities.room.FavouriteCompetition
import com.velvenex.ecuador.entities.room.FavouritePlayer
import com.velvenex.ecuador.entities.room.FavouriteTeam

interface FavouriteEntitySelectionListener {
    /**
     * Only this callback also takes an image view and a text view, both optional. The delete
     * callback gets the entry parameters alone.
     */
    fun seeFavouriteEntity(
        club: FavouriteClub? = null,
        competition: FavouriteCompetition? = null,
        player: FavouritePlayer? = null,
        team: FavouriteTeam? = null,
        imageView: ImageView? = null,
        textView: TextView? = null
    )

    fun deleteFavouriteEntity(
        club: FavouriteClub? = null,
        competition: FavouriteCompetition? = null,
        player: FavouritePlayer? = null,
        team: FavouriteTeam? = null
    )
}
