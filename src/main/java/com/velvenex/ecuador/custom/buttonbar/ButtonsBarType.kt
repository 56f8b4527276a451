/*
 * Lists every bar button with its numeric id, icon, whether it opens contents, its sport group and
 * an isOn flag. Ids are what the saved order strings hold; they run from 1 to 17 with 10 absent.
 * isOn is a var on enum constants, so each button has one shared value for the whole process,
 * written by ButtonsBarHelper.typesList.
 */
package com.velvenex.ecuador.custom.buttonbar

import android.content.Context

import com.velvenex.ecuador.Application
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.getString

enum class ButtonsBarType(val id: Int, val icon: Int, val hasContents: Boolean, val compatibility: SportsCompatibility, var isOn: Boolean) {

    FavouriteTeams(1, R.drawable.ic_favourite_teams, true, SportsCompatibility.Football, false),
    Shortcuts(2, R.drawable.ic_shortcuts, true, SportsCompatibility.All, false),
    News(3, R.drawable.ic_news, false, SportsCompatibility.All, false),
    LiveNow(4, R.drawable.ic_live, false, SportsCompatibility.Handball, false),
    Iberdrola(5, R.drawable.ic_iberdrola, false, SportsCompatibility.Handball, false),
    Contact(6, R.drawable.ic_contact, false, SportsCompatibility.All, false),
    ManageFavourites(7, R.drawable.ic_notifications, false, SportsCompatibility.All, false),
    Twitter(8, R.drawable.ic_twitter_stroke, false, SportsCompatibility.All, false),
    Youtube(9, R.drawable.ic_youtube, false, SportsCompatibility.All, false),
    Settings(11, R.drawable.ic_settings, false, SportsCompatibility.All, false),
    WannaSeeHandball(12, R.drawable.ic_wanna_see_handball, false, SportsCompatibility.Handball, false),
    FavouriteCompetitions(13, R.drawable.ic_favourite_competitions, true, SportsCompatibility.All, false),
    FavouritePlayers(14, R.drawable.ic_favourite_players, true, SportsCompatibility.Football, false),
    Clinics(15, R.drawable.ic_clinics, false, SportsCompatibility.Football, false),
    Circulars(16, R.drawable.ic_documents, false, SportsCompatibility.Football, false),
    FavouriteClubs(17, R.drawable.ic_club, true, SportsCompatibility.Football, false);

    /**
     * Youtube (id 9) uses a fixed string resource; every other button looks up its title by a name
     * built from its id, such as "buttons_bar_3" for News.
     */
    fun title(): String {
        return if (this.id == 9) {
            (Application.getInstance() as Context).getString(R.string.youtube_button_bar)
        } else {
            getString(Application.getInstance() as Context, "buttons_bar_" + this.id)
        }
    }
}
