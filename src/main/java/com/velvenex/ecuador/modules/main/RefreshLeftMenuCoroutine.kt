/*
 * Refreshes the left side of the navigation drawer. When the rest repository's client data is
 * live, it may first open the outstanding video over a blurred capture of the drawer. Afterwards
 * it rebuilds the left menu adapter only when none exists or the current one reports different
 * items.
 */
package com.velvenex.ecuador.modules.main

import android.content.Intent
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.Application
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.prefs
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.youtube.YoutubeActivity
import jp.wasabeef.blurry.Blurry

class RefreshLeftMenuCoroutine(val activity: MainActivity) {

    suspend fun run(){


        val iSpotClientData = RestRepository.getInstance().iSpotClientData


        // While live, open the outstanding video unless it was already opened or dismissed
        iSpotClientData?.let {
            if (it.isLive) {
                // The video id is the value of the last menu item of type "2", and that item's
                // name becomes the title; with no such item both are empty.
                val value = it.menuItems.lastOrNull { it1 -> it1.type == "2" }?.value ?: ""
                val dontOpenUntilReopen = activity.prefs.getString("dontOpenUntilReopen", "") ?: ""
                // The video id itself is the preferences key for the opened-once flag, while
                // dismissal is checked as a substring of the dontOpenUntilReopen string.
                val openedOnceBefore = activity.prefs.getBoolean(value, false)
                val contains = dontOpenUntilReopen.contains(value)

                if (!openedOnceBefore && !contains) {
                    // The capture, blurred with radius 40, is stored on the Application before the
                    // video activity is started.
                    val blurryComposer = Blurry.with(activity).radius(40)
                        .capture(activity.findViewById<DrawerLayout>(R.id.drawerLayout))
                    Application.getInstance().setBlurryComposer(blurryComposer)

                    val intent = Intent(activity, YoutubeActivity::class.java)
                    intent.putExtra("videoId", value)
                    val videoDescription = it.menuItems.lastOrNull { it1 -> it1.type == "2" }?.name ?: ""
                    intent.putExtra("videoTitle", videoDescription)
                    intent.putExtra("isOutstanding", true)
                    activity.startActivity(intent)
                    // Zero for both animations makes the video activity appear with no transition.
                    activity.overridePendingTransition(0, 0)
                }
            }
        }


        val nullItem = activity.leftMenuAdapter == null
        // With no adapter the elvis yields false, but nullItem on its own still forces the
        // rebuild.
        val differentItems = activity.leftMenuAdapter?.differentItems(activity.leftMenuItems()) ?: false
        if (nullItem || differentItems)  {
            val recyclerView = activity.findViewById<RecyclerView>(R.id.leftRecyclerView)
            recyclerView.layoutManager = LinearLayoutManager(activity)
            activity.leftMenuAdapter = LeftMenuAdapter(activity, activity.leftMenuItems(),
                ThemeHelper.isDark(activity), LeftMenuItemClickCallback(this))
            recyclerView.adapter = activity.leftMenuAdapter
        }
    }
}
