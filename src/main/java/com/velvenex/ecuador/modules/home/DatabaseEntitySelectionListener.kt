/*
 * Declares the callback through which a list of saved favourites reports a tapped row, passing the
 * tapped entity and, optionally, the row's image and title views.
 */
package com.velvenex.ecuador.modules.home

import android.widget.ImageView
import android.widget.TextView
import com.velvenex.ecuador.entities.room.FavouriteClub
import com.velvenex.ecuador.entities.room.FavouriteCompetition
import com.velvenex.ecuador.entities.room.FavouritePlayer
import com.velvenex.ecuador.entities.room.FavouriteShortcut
import com.velvenex.ecuador.entities.room.FavouriteTeam

interface DatabaseEntitySelectionListener {

    /**
     * Every argument defaults to null, so callers pass only the entity that was tapped, plus any
     * views they want to hand over.
     */
    fun ddbbEntityClicked(
        club: FavouriteClub? = null,
        competition: FavouriteCompetition? = null,
        player: FavouritePlayer? = null,
        shortcut: FavouriteShortcut? = null,
        team: FavouriteTeam? = null,
        imageview: ImageView? = null,
        textview: TextView? = null
    )
}
