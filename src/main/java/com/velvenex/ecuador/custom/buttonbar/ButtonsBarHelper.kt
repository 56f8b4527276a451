/*
 * Turns stored button ids into bar content: item builds one equal-width bar view for a numeric id,
 * and typesList turns the saved comma-separated order and on/off strings into an ordered list of
 * button types. typesList starts from listOfButtons, the fixed default set for a sport. It writes
 * each flag into the isOn field of the enum constants, so a call's result is visible through every
 * other reference to those constants.
 */
package com.velvenex.ecuador.custom.buttonbar

import android.content.Context
import android.widget.LinearLayout

import com.velvenex.ecuador.R

class ButtonsBarHelper {

    companion object {

        /**
         * Maps an id to its enum constant by comparing it with every entry's id; an id that
         * matches none, such as 10 or 99, falls back to FavouriteTeams, so a view is always
         * returned.
         */
        fun item(context: Context, typeValue: Int): ButtonsBarItem {
            var type = ButtonsBarType.FavouriteTeams
            if (typeValue == ButtonsBarType.FavouriteTeams.id) {
                type = ButtonsBarType.FavouriteTeams
            } else if (typeValue == ButtonsBarType.Shortcuts.id) {
                type = ButtonsBarType.Shortcuts
            } else if (typeValue == ButtonsBarType.News.id) {
                type = ButtonsBarType.News
            } else if (typeValue == ButtonsBarType.LiveNow.id) {
                type = ButtonsBarType.LiveNow
            } else if (typeValue == ButtonsBarType.Iberdrola.id) {
                type = ButtonsBarType.Iberdrola
            } else if (typeValue == ButtonsBarType.Contact.id) {
                type = ButtonsBarType.Contact
            } else if (typeValue == ButtonsBarType.ManageFavourites.id) {
                type = ButtonsBarType.ManageFavourites
            } else if (typeValue == ButtonsBarType.Twitter.id) {
                type = ButtonsBarType.Twitter
            } else if (typeValue == ButtonsBarType.Youtube.id) {
                type = ButtonsBarType.Youtube
            } else if (typeValue == ButtonsBarType.Settings.id) {
                type = ButtonsBarType.Settings
            } else if (typeValue == ButtonsBarType.WannaSeeHandball.id) {
                type = ButtonsBarType.WannaSeeHandball
            } else if (typeValue == ButtonsBarType.FavouriteCompetitions.id) {
                type = ButtonsBarType.FavouriteCompetitions
            } else if (typeValue == ButtonsBarType.FavouritePlayers.id) {
                type = ButtonsBarType.FavouritePlayers
            } else if (typeValue == ButtonsBarType.Clinics.id) {
                type = ButtonsBarType.Clinics
            } else if (typeValue == ButtonsBarType.Circulars.id) {
                type = ButtonsBarType.Circulars
            } else if (typeValue == ButtonsBarType.FavouriteClubs.id) {
                type = ButtonsBarType.FavouriteClubs
            }

            // Width 0 with weight 1 makes the LinearLayout split its width evenly, so four items
            // each get a quarter, all at the fixed bar height.
            val height = context.resources.getDimensionPixelOffset(R.dimen.buttons_bar_height)
            val layoutParams = LinearLayout.LayoutParams(0, height).apply {
                weight = 1f
            }

            return ButtonsBarItem(context).apply {
                this.type = type
                this.layoutParams = layoutParams
            }
        }


        /**
         * Builds a new list on each call. Only Football yields buttons: thirteen of them, leaving
         * out LiveNow, Iberdrola and WannaSeeHandball. All and Handball yield an empty list, which
         * makes typesList return an empty list too.
         */
        private fun listOfButtons(compatibility: SportsCompatibility): List<ButtonsBarType> {
            var buttons = mutableListOf<ButtonsBarType>()

            when (compatibility) {
                SportsCompatibility.All -> {

                }
                SportsCompatibility.Football -> {
                    buttons = mutableListOf(
                        ButtonsBarType.FavouriteTeams,
                        ButtonsBarType.Shortcuts,
                        ButtonsBarType.News,
                        ButtonsBarType.Contact,
                        ButtonsBarType.ManageFavourites,
                        ButtonsBarType.Twitter,
                        ButtonsBarType.Youtube,
                        ButtonsBarType.Settings,
                        ButtonsBarType.FavouriteCompetitions,
                        ButtonsBarType.FavouritePlayers,
                        ButtonsBarType.Clinics,
                        ButtonsBarType.Circulars,
                        ButtonsBarType.FavouriteClubs,
                    )
                }
                SportsCompatibility.Handball -> {

                }
            }

            return buttons
        }

        // Orders the available buttons by the comma-separated ids in appOrder and
        // switches each on or off by the matching "1"/"0" flag in appVector.
        @Suppress("NAME_SHADOWING")
        fun typesList(appVector: String?, appOrder: String?, compatibility: SportsCompatibility = SportsCompatibility.Football): List<ButtonsBarType> {
            val buttons = listOfButtons(compatibility)

            // Without both strings (none stored yet), the default list comes back with each isOn
            // left as it was.
            if (appVector.isNullOrEmpty() || appOrder.isNullOrEmpty()) {
                return buttons
            }

            // The suppression covers these vals, which shadow the nullable parameters with
            // non-null lists.
            val appVector = appVector.split(",")
            val appOrder = appOrder.split(",")

            // Flags pair with ids by position, so when the counts differ the saved strings are
            // ignored and the default list comes back.
            if (appVector.count() != appOrder.count()) {
                return buttons
            }

            val finalButtonsList = mutableListOf<ButtonsBarType>()

            // Walks the saved order, not the default list, so default buttons missing from the
            // order string are dropped. Ids not in the default list are skipped, and so are ids
            // not written exactly as Int.toString writes them, such as " 3". Example: order
            // "3,1,99" with vector "1,0,1" gives [News (on), FavouriteTeams (off)].
            appOrder.forEachIndexed { index, orderId ->
                val optionalType = buttons.firstOrNull { it.id.toString() == orderId }

                if (optionalType != null) {
                    // A repeated id adds the same constant twice, and the later flag wins because
                    // isOn lives on the single enum instance.
                    optionalType.isOn = appVector[index] == "1"
                    finalButtonsList.add(optionalType)
                }
            }

            return finalButtonsList
        }

    }

}
