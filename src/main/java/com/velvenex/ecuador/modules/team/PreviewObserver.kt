package com.velvenex.ecuador.modules.team

import android.app.Activity
import android.os.Handler
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.MatchPreview
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import java.util.Date

/**
 * The team screen's twin of the competition screen's preview observer: a match still to come with
 * a forecast code goes on to its weather (the loading alert stays open for it); any other preview
 * opens on the matches page at once.
 */
class PreviewObserver(private val fragment: TeamFragment) : Observer<Resource<MatchPreview>> {

    override fun onChanged(t: Resource<MatchPreview>) {
        val activity = fragment.listener as? Activity ?: return
        when (t.status) {
            Resource.Status.LOADING -> DialogHelper.getInstance().showLoadingAlert(activity, null, true)

            Resource.Status.SUCCESS -> {
                val match = fragment.requestingPreviewMatch
                if (t.data?.aemetCode == null || match?.matchDate() == null || !match.matchDate()!!.after(Date())) {
                    DialogHelper.getInstance().showLoadingAlert(activity, null, false)
                    // Posted so the loading alert's dismissal is handled first.
                    Handler().post {
                        val pager = fragment.requireView().findViewById<ViewPager>(R.id.teamViewPager)
                        if (pager.currentItem == 2) {
                            (pager.adapter?.instantiateItem(pager, 2) as? TeamMatchesFragment)?.previewOK(fragment.requestingPreviewPosition, t.data)
                        }
                    }
                } else {
                    fragment.requestingPreview = t.data
                    fragment.viewModel.weather(t.data?.aemetCode!!, match, match.groupId ?: "",
                            t.data?.hour != null && t.data?.hour != "00:00:00", fragment.requestingPreviewMatchDay)
                }
            }

            Resource.Status.ERROR -> {
                DialogHelper.getInstance().showLoadingAlert(activity, null, false)
                ErrorManagementHelper.getInstance().manageError(activity, t.exception,
                        retry = { fragment.matchSelected(fragment.requestingPreviewMatch!!, fragment.requestingPreviewPosition) },
                        financialErrorText = ErrorHelper.previewError(null),
                        onUpdateVersionCancel = {})
            }

            else -> {
            }
        }
    }
}
