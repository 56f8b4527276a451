/*
 * Function object that passes its argument to sureToSubscribeToClub when it is a SearchClub and
 * ignores any other value.
 */
package com.velvenex.ecuador.modules.favourites

import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.SearchClub

internal class SubscribeToSearchClubAction(private val fragment: FavouritesFragment, private val resource: Resource<*>) : (Any) -> Unit {
    override fun invoke(data: Any) { (data as? SearchClub)?.let { fragment.sureToSubscribeToClub(it) } }
}
