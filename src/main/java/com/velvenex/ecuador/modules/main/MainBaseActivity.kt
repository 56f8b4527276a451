package com.velvenex.ecuador.modules.main

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemType
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemView
import com.velvenex.ecuador.entities.Competition
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.room.FavouriteShortcut
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import studio.carbonylgroup.textfieldboxes.ExtendedEditText

open class MainBaseActivity {

    class TwitterLoginListener(val activity: MainBaseActivity) : View.OnClickListener {
        override fun onClick(p0: View?) {
            // When mTwitterAuthClient is null, clicking does nothing.
            activity.mTwitterAuthClient?.authorize(activity, object: Callback<TwitterSession>(){
                override fun success(result: Result<TwitterSession>?) {
                    // A null result is ignored, so no user data is requested.
                    result?.let {
                        activity.viewModel.userData(it.data.userId)
                    }

                }

                override fun failure(e: TwitterException) {
                }

            })
        }
    }

    object GroupSelectedCallback :()-> Unit {
        override fun invoke() {

        }

    }

    class ShortcutSelectedListener(val activity: MainBaseActivity) : (FavouriteShortcut) -> Unit {
        override fun invoke(selectedShortcut: FavouriteShortcut) {
            // The shortcut is delivered as a local broadcast. It only reaches receivers registered
            // for "seeShortcut" in this process.
            val i = Intent("seeShortcut")
            i.putExtra("competitionId", selectedShortcut.competitionId)
            i.putExtra("phaseId", selectedShortcut.phaseId)
            // A null groupId is sent as the string "-1". Unlike the other extras, this one is
            // always a String, so receivers must parse it.
            i.putExtra("groupId", (selectedShortcut.groupId?:-1L).toString())
            i.putExtra("fromDatabase", true)
            LocalBroadcastManager.getInstance(activity).sendBroadcast(i)
            activity.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(activity.findViewById(R.id.rightNavigationView))
        }
    }

    class CompetitionsObserver(val activity: MainBaseActivity) : Observer<Resource<List<Competition>>> {
        override fun onChanged(it: Resource<List<Competition>>) {
            when (it.status) {
                Resource.Status.LOADING -> {
                    activity.showLoading(CompetitionSelectorItemType.MODALITY.value)
                }
                Resource.Status.SUCCESS -> {
                    activity.hideLoading(CompetitionSelectorItemType.MODALITY.value)
                    it.data?.let {
                        // A success with null data only hides the loading indicator.
                        activity.competitionsRetrieved(it, activity.viewModel.competitionsModalityId)
                    }
                }
                Resource.Status.ERROR -> {
                    activity.hideLoading(CompetitionSelectorItemType.MODALITY.value)
                    // Retry repeats the request with the stored season, previous value and
                    // modality. Back restores the season selector text and reopens it.
                    ErrorManagementHelper.instance.manageError(activity, it.exception, error = ErrorHelper.competitionsError(null), retry = {
                        activity.viewModel.competitions(activity.viewModel.competitionsSeasonId, activity.viewModel.competitionsPrevious, activity.viewModel.competitionsModalityId)
                    }, back = {
                        activity.findViewById<CompetitionSelectorItemView>(R.id.seasonsSelectorItem).findViewById<TextView>(R.id.valueTextView).text = activity.viewModel.competitionsPrevious
                        activity.findViewById<CompetitionSelectorItemView>(R.id.seasonsSelectorItem).open()
                    })
                }
            }
        }
    }

    class InitLeftDataListener(val activity: MainBaseActivity) : View.OnClickListener {
        override fun onClick(p0: View?) {
            activity.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(activity.findViewById(R.id.navigationView))
            val inflater = LayoutInflater.from(activity)
            // Passing content as the parent with attachToRoot false only supplies layout params.
            // The view is attached to fragmentContainer on the next line.
            activity.modalIsquad = inflater.inflate(R.layout.modal_login_tv, activity.findViewById<CoordinatorLayout>(R.id.content), false)
            activity.findViewById<FrameLayout>(R.id.fragmentContainer).addView(activity.modalIsquad)
            activity.modalIsquad.findViewById<RelativeLayout>(R.id.btnValidar).setOnClickListener {
                // Both fields must be non-empty. Whitespace-only input counts as filled.
                if (activity.modalIsquad.findViewById<ExtendedEditText>(R.id.editUsuario).text.toString() != "" && activity.modalIsquad.findViewById<ExtendedEditText>(R.id.editPassword).text.toString() != "") {
                    activity.viewModel.loginIsquad(activity.modalIsquad.findViewById<ExtendedEditText>(R.id.editUsuario).text.toString(), activity.modalIsquad.findViewById<ExtendedEditText>(R.id.editPassword).text.toString())
                } else {
                    DialogHelper.instance.showOKAlert(activity, R.string.ups, R.string.error_register_param, R.drawable.ic_warning_circle)
                }
            }
            activity.modalIsquad.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
                activity.findViewById<FrameLayout>(R.id.fragmentContainer).removeView(activity.modalIsquad)
            }
        }
    }

    class InitialSetUpRunnable(val activity: MainBaseActivity) : Runnable {
        override fun run() {
            // These sizes are only non-zero once the content view has been laid out. If this runs
            // earlier, both are stored as 0.
            activity.contentHeight = activity.findViewById<CoordinatorLayout>(R.id.content).height
            activity.contentWidth = activity.findViewById<CoordinatorLayout>(R.id.content).width

            // These size reads happen on the calling thread. The layout-param change is posted to
            // the UI thread, because views may only be modified there.
            activity.runOnUiThread {
                // Top margin of the left drawer content is half of 28% of the drawer height
                val newTopDrawerHeight = activity.findViewById<DrawerLayout>(R.id.drawerLayout).height - (0.28f * activity.findViewById<DrawerLayout>(R.id.drawerLayout).height).toInt()
                val params = activity.findViewById<View>(R.id.leftInclude).layoutParams as ConstraintLayout.LayoutParams
                // With a drawer height of 1000 px, 0.28 × 1000 gives 280, newTopDrawerHeight is
                // 720, and the margin is (1000 − 720) / 2 = 140. The fractional part of 0.28 ×
                // height is dropped before subtracting.
                params.topMargin = (activity.findViewById<DrawerLayout>(R.id.drawerLayout).height - newTopDrawerHeight) / 2
                activity.findViewById<View>(R.id.leftInclude).layoutParams = params
            }
        }
    }
}
