package com.velvenex.ecuador.modules.team

import android.view.View
import com.velvenex.ecuador.entities.Team
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The star on the team screen: a team in the favourites' table is unsubscribed, any other team is
 * subscribed. The observers of the view model animate the star and update the table.
 */
class FavouriteClickListener(private val fragment: TeamFragment, private val team: Team) : View.OnClickListener {

    override fun onClick(v: View?) {
        GlobalScope.launch(Dispatchers.Main) {
            if (team.isFavourite()) {
                fragment.viewModel.unsubscribeToTeam(team.identifier ?: "")
            } else {
                fragment.viewModel.subscribeToTeam(team)
            }
        }
    }
}
