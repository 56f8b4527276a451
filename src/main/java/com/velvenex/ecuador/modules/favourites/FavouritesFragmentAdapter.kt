/*
 * Supplies the four favourites pages, each a FavouriteEntityFragment. Pager positions 0 to 3 are
 * shifted up by one into the value passed to newInstance and to SubscribableEntity.pageTitle, so
 * position 2, for example, becomes 3.
 */
package com.velvenex.ecuador.modules.favourites

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.velvenex.ecuador.entities.SubscribableEntity

class FavouritesFragmentAdapter(
    val context: Context,
    fragmentManager : FragmentManager
) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getPageTitle(position: Int): CharSequence {
        return SubscribableEntity.pageTitle(context, position + 1)
    }

    override fun getItem(position: Int): Fragment {
        return FavouriteEntityFragment.newInstance(position + 1)
    }

    override fun getCount(): Int = 4
}
