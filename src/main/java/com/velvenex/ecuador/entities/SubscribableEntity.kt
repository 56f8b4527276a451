/*
 * Numeric codes for the kinds of entity a user can subscribe to. It has helpers that turn a raw
 * code back into an entity or a favourites page title.
 */
package com.velvenex.ecuador.entities

import android.content.Context

import com.velvenex.ecuador.R

enum class SubscribableEntity constructor(val value: Int) {
        Team(1),
        Club(2),
        Player(3),
        Competition(4);

        companion object {

                /**
                 * Any unmatched value, such as 0 or 7, falls back to Competition instead of
                 * failing.
                 */
                fun entityFromValue(value: Int): SubscribableEntity {
                        return when (value) {
                                1 -> Team
                                2 -> Club
                                3 -> Player
                                else -> Competition
                        }
                }

                /**
                 * Takes the raw code, so any value other than 1–3 also gets the competitions
                 * title.
                 */
                fun pageTitle(context: Context, value: Int): String {
                        return if (value == 1) context.getString(R.string.favourite_title_teams)
                        else if (value == 2) context.getString(R.string.favourite_title_clubs)
                        else if (value == 3) context.getString(R.string.favourite_title_players)
                        else context.getString(R.string.favourite_title_competitions)
                }
        }
}
